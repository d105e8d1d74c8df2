/*
 * Immutable record of one start-tag attribute, filled from the pull parser by
 * XmlPullParserWrapper's state. The constructor checks nothing, so null or empty values are stored
 * as given.
 */
package com.selrozo.movescount.util.xmlparser;

public final class XmlAttribute {
    private final String name;
    private final String namespace;
    private final String prefix;
    private final String type;
    private final String value;

    public XmlAttribute(String name, String namespace, String prefix, String type, String value) {
        this.name = name;
        this.namespace = namespace;
        this.prefix = prefix;
        this.type = type;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getNamespace() {
        return namespace;
    }

    public final String getPrefix() {
        return prefix;
    }

    public final String getType() {
        return type;
    }

    public final String getValue() {
        return value;
    }
}
