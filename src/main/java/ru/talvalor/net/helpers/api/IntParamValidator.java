/*
 * Accepts a request attribute made only of decimal digits that fits in an int and lies within the
 * optional inclusive bounds. A missing attribute passes only when the parameter is optional.
 */
package ru.talvalor.net.helpers.api;

import java.util.regex.Pattern;

import ru.talvalor.xml.XmlNode;

public class IntParamValidator extends ApiParamValidator {

    /**
     * Digits only, so signs, spaces and decimal points fail; "-5" is rejected even with no min.
     */
    private static final String intPattern = "^[0-9]+$";

    public IntParamValidator(XmlNode paramNode) {
        super(paramNode);
    }

    @Override
    public boolean validate( XmlNode request ) {
        String property = request.getAttribute( name );
        if( property == null ) {
            return ! required;
        }

        if( ! Pattern.matches( intPattern, property ) ) return false;

        // Digits beyond int range, such as "9999999999", fail here.
        int value;
        try {
            value = Integer.parseInt( property );
        } catch( NumberFormatException e ) {
            return false;
        }
        // Example: with min 1 and max 10, "1" and "10" pass while "0" and "11" fail. Leading zeros
        // are accepted, so "007" is read as 7.
        if( min >= 0 && value < min ) return false;
        if( max >= 0 && value > max ) return false;
        return true;
    }
}
