/*
 * Holds one callable method parsed from an XML node: its name, handler, the states it may run in,
 * a logging flag, and parameter validators built from its child nodes. enabledInState gates a call
 * by state, and validate runs the validators against a request node in order, stopping at the
 * first failure.
 */
package ru.talvalor.net.helpers.api;

import ru.talvalor.xml.XmlNode;

public class ApiMethod {

    public ApiService service;
    public String name;
    public String handler;

    public String[] states;
    public XmlNode xmlNode;
    /**
     * True unless the "log" attribute is exactly "false"; a missing attribute keeps it true.
     */
    public boolean log = true;

    /**
     * Set only when "states" is "*"; states then stays null, which enabledInState never reads
     * because it returns first.
     */
    public boolean enabledAlways = false;

    public ApiParamValidator[] validators;

    public ApiMethod(XmlNode node, ApiService service) {
        this.service = service;
        this.xmlNode = node;
        this.log = !"false".equals( node.getAttribute( "log" ) );
        this.name = node.getAttribute( "name" );
        this.handler = node.getAttribute( "handler" );

        // A missing "states" attribute gives an empty list, so the method is enabled in no state.
        // A list such as "a,b" splits to {"a","b"} with no trimming, so "a, b" yields " b".
        if( node.getAttribute( "states" ) != null ) {
            if ("*".equals( node.getAttribute( "states" ) )) {
                this.enabledAlways = true;
            } else {
                this.states = node.getAttribute("states").split(",");
            }
        } else {
            this.states = new String[0];
        }

        // One validator per child node, in order; an unknown type yields one that rejects everything.
        this.validators = new ApiParamValidator[ node.numChildren() ];
        for( int i = 0; i < validators.length; i++ ) {
            XmlNode paramNode = node.child( i );
            validators[i] = ApiParamValidator.newValidator( paramNode );
        }
    }

    /**
     * Matching is exact and case-sensitive.
     */
    public boolean enabledInState( String stateName ) {
        if( this.enabledAlways ) return true;
        for( int i = 0; i < this.states.length; i++ ) {
            if( this.states[i].equals( stateName ) ) {
                return true;
            }
        }
        return false;
    }

    public boolean validate( XmlNode request ) {
        // With no parameter nodes, every request passes.
        if( this.validators.length == 0 ) return true;
        for( byte i = 0; i < validators.length; i++ ) {
            if( ! this.validators[i].validate( request ) ) {
                return false;
            }
        }
        return true;
    }

}
