/*
 * Binds one JSON object key to a member of a resolved type, so JsonParser can store the value read
 * for it. create looks first for a one-argument method named "set" plus the key, ignoring case,
 * then for a field whose name equals the key exactly; otherwise it yields an invalid setter.
 * getType gives the type the value must be read as, and trySetValue writes it, printing reflective
 * errors instead of throwing them.
 */
package com.selrozo.movescount.util.jsonparser;

import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.classmate.ResolvedTypeWithMembers;
import com.fasterxml.classmate.members.ResolvedField;
import com.fasterxml.classmate.members.ResolvedMethod;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JsonValueSetter {
        private final ResolvedField field;
        private final ResolvedMethod method;

        private JsonValueSetter(final ResolvedField field, final ResolvedMethod method) {
            this.field = field;
            this.method = method;
        }

        private JsonValueSetter(final ResolvedField field) {
            this(field, null);
        }

        private JsonValueSetter(final ResolvedMethod method) {
            this(null, method);
        }

        private JsonValueSetter() {
            this(null, null);
        }

        /**
         * False only when neither a setter nor a field matched; JsonParser then skips the key or
         * throws, depending on its options.
         */
        public boolean isValid() {
            return null != this.field || null != this.method;
        }

        public ResolvedType getType() {
            ResolvedType type = null;
            if (null != this.field) {
                type = this.field.getType();
            } else {
                if (null != this.method) {
                    // A setter has exactly one argument, which findSetter checks, so index 0 is
                    // its parameter type.
                    type = this.method.getArgumentType(0);
                }
            }
            return type;
        }

        public <T> void trySetValue(final Object object, final T value) {
            // create always builds a setter with a field or a method, never both, so only one of
            // the two branches below acts.
            if (null != this.field) {
                final Field rawField = this.field.getRawMember();
                rawField.setAccessible(true);
                try {
                    rawField.set(object, value);
                    return;
                } catch (IllegalArgumentException iae){
                    iae.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            if (null != this.method) {
                final Method rawMethod = this.method.getRawMember();
                rawMethod.setAccessible(true);
                try {
                    // InvocationTargetException wraps anything the setter method itself throws;
                    // like the other errors, it is printed and dropped.
                    rawMethod.invoke(object, value);
                } catch (IllegalAccessException iae){
                    iae.printStackTrace();
                } catch (IllegalArgumentException iae){
                    iae.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        public static JsonValueSetter create(final ResolvedTypeWithMembers resolvedTypeWithMembers, final String tag) {
            JsonValueSetter valueSetter = null;
            // The setter is searched first, so a setter matching the key wins even when a field of
            // the same name exists.
            final ResolvedMethod setter = JsonValueSetter.findSetter(resolvedTypeWithMembers , tag);

            if (null != setter) {
                valueSetter = new JsonValueSetter(setter);
            } else {
                final ResolvedField field = JsonValueSetter.findField(resolvedTypeWithMembers , tag);
                if (null != field) {
                    valueSetter = new JsonValueSetter(field);
                } else {
                    valueSetter = new JsonValueSetter();
                }
            }
            return valueSetter;
        }

        private static ResolvedMethod findSetter(final ResolvedTypeWithMembers resolvedTypeWithMembers, String tag) {
            ResolvedMethod setter = null;
            // The key is lowercased and compared with lowercased method names, so "userName"
            // becomes "setusername" and matches setUserName or setUsername. The first matching
            // one-argument method in classmate's order is taken.
            tag = "set" + tag.toLowerCase();

            for (final ResolvedMethod method : resolvedTypeWithMembers.getMemberMethods()) {
                if ((method.getArgumentCount() == 1) && method.getName().toLowerCase().equals(tag)) {
                    setter = method;
                    break;
                }
            }
            return setter;
        }

        private static ResolvedField findField(final ResolvedTypeWithMembers resolvedTypeWithMembers, final String tag) {
            ResolvedField field = null;

            for (final ResolvedField f : resolvedTypeWithMembers.getMemberFields()) {
                // Field matching is exact and case-sensitive, unlike setter matching.
                if (f.getName().equals(tag)) {
                    field = f;
                    break;
                }
            }
            return field;
        }
    }
