/*
 * Accepts a request attribute that parses as a double and lies within the optional min and max
 * bounds. A missing attribute passes only when the parameter is optional.
 */
package ru.talvalor.net.helpers.api;

import ru.talvalor.xml.XmlNode;

public class DoubleParamValidator extends ApiParamValidator {

    public DoubleParamValidator(XmlNode paramNode) {
        super(paramNode);
    }

    @Override
    public boolean validate( XmlNode request ) {
        String property = request.getAttribute( name );
        if( property == null ) {
            return ! required;
        }

        // Input is not pattern-checked first, so a non-numeric value fails here.
        double value;
        try {
            value = Double.parseDouble( property );
        } catch( NumberFormatException e ) {
            return false;
        }
        // The int bounds compare inclusively against the double, so with max 10, "10.0" passes and
        // "10.5" fails.
        if( min >= 0 && value < min ) return false;
        if( max >= 0 && value > max ) return false;
        return true;
    }
}
