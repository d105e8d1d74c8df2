/*
 * Converts a string to a constant of a classmate-resolved enum type. If the type has a static
 * method annotated @EnumCreator that takes one String, that method is invoked reflectively.
 * Otherwise val is compared with each constant's toString. throwIfInvalidValue decides whether a
 * miss throws EnumBuilderException or returns null. The exception extends Throwable, so callers
 * must declare or catch it.
 */
package com.selrozo.movescount.util;

import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.classmate.ResolvedTypeWithMembers;
import com.fasterxml.classmate.members.ResolvedMethod;

import java.lang.reflect.InvocationTargetException;

public class EnumBuilder {
    public static <T> T fromString(ResolvedType enumType, ResolvedTypeWithMembers members, String val, boolean throwIfInvalidValue) throws EnumBuilderException {
        if (!enumType.isInstanceOf(Enum.class)) {
            throw new EnumBuilderException("Invalid type for EnumBuilder");
        }
        ResolvedMethod creator = EnumBuilder.findCreatorMethod(members);
        if (creator == null) {
            // Fallback match is exact and case-sensitive on toString; a null val never matches.
            T[] constants = (T[]) enumType.getErasedType().getEnumConstants();
            for (T enumVal : constants) {
                if (enumVal.toString().equals(val)) {
                    return enumVal;
                }
            }
        } else {
            // Makes private creator methods callable as well.
            creator.getRawMember().setAccessible(true);
            try {
                // The receiver is null because the creator is static.
                T val_res = (T) creator.getRawMember().invoke(null, val);
                if (val_res == null && throwIfInvalidValue) {
                    throw new EnumBuilderException("Unknown Enum value '" + val + "' for " + enumType.toString());
                }
                return val_res;
            } catch (InvocationTargetException e) {
                throw new EnumBuilderException("Invoking custom enum (" + enumType.getSignature() + ") creator failed with (" + val + "): " + e.toString());
            } catch (IllegalAccessException e) {
                throw new EnumBuilderException("Accessing custom enum creator failed with: " + e.toString());
            }
        }
        if (throwIfInvalidValue) {
            throw new EnumBuilderException("Unknown Enum value '" + val + "' for " + enumType.toString());
        }
        return null;
    }

    private static ResolvedMethod findCreatorMethod(ResolvedTypeWithMembers members) {
        for (ResolvedMethod meth : members.getStaticMethods()) {
            if (meth.getAnnotations().get(EnumCreator.class) != null &&
                    meth.getArgumentCount() == 1 &&
                    meth.getArgumentType(0).isInstanceOf(String.class)) {
                return meth;
            }
        }
        return null;
    }

    public static class EnumBuilderException extends Throwable {
        public EnumBuilderException(String message) {
            super(message);
        }
    }
}
