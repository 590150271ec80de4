/*
 * Base for request-parameter checks built from an XML param node. The constructor reads the shared
 * name, min, max and required attributes, and newValidator picks a subclass by the "type"
 * attribute. Each subclass overrides validate to read the request attribute called name. The base
 * validate returns false, so a type with no subclass rejects every request.
 */
package ru.talvalor.net.helpers.api;

import ru.talvalor.xml.XmlNode;

public abstract class ApiParamValidator {

    /**
     * Maps the "type" attribute to a validator. Any other type gives the default, which rejects
     * everything; a missing type throws.
     */
    public static ApiParamValidator newValidator( XmlNode paramNode ) {
        String type = paramNode.getAttribute( "type" );
        if( type.equals( TYPE_INT ) ) {
            return new IntParamValidator( paramNode );
        } else if( type.equals( TYPE_PATTERN ) ) {
            return new PatternParamValidator( paramNode );
        } else if( type.equals( TYPE_DOUBLE ) ) {
            return new DoubleParamValidator( paramNode );
        } else if( type.equals( TYPE_LONG ) ) {
            return new LongParamValidator( paramNode );
        } else if( type.equals( TYPE_STRING ) ) {
            return new StringParamValidator( paramNode );
        } else {
            return new ApiParamValidator( paramNode ) {};
        }
    }

    public static final String TYPE_INT = "int";
    public static final String TYPE_LONG = "long";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_PATTERN = "pattern";
    public static final String TYPE_DOUBLE = "double";

    public String name;
    /**
     * -1 means no bound. Subclasses test a bound only when it is 0 or more, so a negative min or
     * max in the XML also turns that bound off.
     */
    public int min = -1;
    public int max = -1;
    /**
     * Required unless "required" is "false" in any letter case, such as "FALSE"; a missing
     * attribute means required.
     */
    public boolean required = true;

    public ApiParamValidator( XmlNode paramNode ) {
        this.name = paramNode.getAttribute( "name" );
        if( paramNode.getAttribute( "min" ) != null ) {
            // A non-integer value throws NumberFormatException out of this constructor, and so out
            // of newValidator and the ApiMethod being built.
            this.min = Integer.parseInt( paramNode.getAttribute( "min" ) );
        }
        if( paramNode.getAttribute( "max" ) != null ) {
            this.max = Integer.parseInt( paramNode.getAttribute( "max" ) );
        }
        this.required = paramNode.getAttribute( "required" ) == null || ! "false".equalsIgnoreCase( paramNode.getAttribute( "required" ) );
    }

    public boolean validate( XmlNode request ) {
        return false;
    }

}
