package ru.talvalor.net.helpers.api;

import ru.talvalor.xml.XmlNode;

/**
 * Checks an attribute as a string whose length lies within the optional bounds.
 */
public class StringParamValidator extends ApiParamValidator {

    public StringParamValidator(XmlNode paramNode) {
        super(paramNode);
    }

    @Override
    public boolean validate( XmlNode request ) {
        String property = request.getAttribute( name );
        if( property == null ) {
            return ! required;
        }

        // A negative min or max means no bound. length counts UTF-16 units, so "алексей" is 7.
        if( min >= 0 && property.length() < min ) return false;
        if( max >= 0 && property.length() > max ) return false;
        return true;
    }
}
