/*
 * Applies the same checks as IntParamValidator but parses to long, so longer digit strings such as
 * "9999999999" can pass. The min and max bounds are still int values.
 */
package ru.talvalor.net.helpers.api;

import java.util.regex.Pattern;

import ru.talvalor.xml.XmlNode;

public class LongParamValidator extends ApiParamValidator {

    /**
     * Digits only, with no sign allowed, so a negative value never passes.
     */
    private static final String longPattern = "^[0-9]+$";

    public LongParamValidator(XmlNode paramNode) {
        super(paramNode);
    }

    @Override
    public boolean validate( XmlNode request ) {
        String property = request.getAttribute( name );
        if( property == null ) {
            return ! required;
        }

        if( ! Pattern.matches( longPattern, property ) ) return false;

        // More than 19 digits can exceed long range and fail here.
        long value;
        try {
            value = Long.parseLong( property );
        } catch( NumberFormatException e ) {
            return false;
        }
        // min and max widen to long before comparing, so with max 100, "101" fails.
        if( min >= 0 && value < min ) return false;
        if( max >= 0 && value > max ) return false;
        return true;
    }
}
