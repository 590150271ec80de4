/*
 * Accepts a request attribute that the XML "pattern" regex matches in full. A missing attribute
 * passes only when the parameter is optional.
 */
package ru.talvalor.net.helpers.api;

import java.util.regex.Pattern;

import ru.talvalor.xml.XmlNode;

public class PatternParamValidator extends ApiParamValidator {

    /**
     * Raw regex text from the XML, compiled anew on each validate call.
     */
    private String pattern;

    public PatternParamValidator(XmlNode paramNode) {
        super(paramNode);
        this.pattern = paramNode.getAttribute( "pattern" );
    }

    @Override
    public boolean validate( XmlNode request ) {
        String property = request.getAttribute( name );
        if( property == null ) {
            return ! required;
        }

        // Pattern.matches needs the whole value to match, so "[a-z]+" rejects "abc1". min and max
        // are not applied here.
        if( !Pattern.matches( pattern, property ) ) return false;
        return true;
    }
}
