/*
 * Loads a map of services and their methods from an XML file and looks them up by name.
 * loadFromFile parses the file, takes its "map" child and builds one ApiService per child node,
 * and each service builds its own ApiMethod array. Lookups scan that array in document order, so
 * the first matching name wins. The no-argument constructor leaves services null, so loadFromFile
 * must run before any lookup.
 */
package ru.talvalor.net.helpers;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ru.talvalor.data.parsers.XmlParser;
import ru.talvalor.net.helpers.api.ApiMethod;
import ru.talvalor.net.helpers.api.ApiService;
import ru.talvalor.xml.XmlDoc;
import ru.talvalor.xml.XmlNode;

public class Api {

    /**
     * One entry per child of the "map" node, in document order; null until loadFromFile runs, and
     * replaced as a whole on each later load.
     */
    protected ApiService[] services;

    public Api() {}

    public Api(File f) throws SAXException, ParserConfigurationException, IOException , ClassNotFoundException {
        loadFromFile( f );
    }

    /**
     * Exceptions from parsing, or from loading a service's controller class, propagate to the
     * caller.
     */
    public void loadFromFile( File f ) throws SAXException, ParserConfigurationException, IOException , ClassNotFoundException {
        XmlDoc xmlDoc = XmlParser.parse( f );
        XmlNode xmlMap = xmlDoc.getChildByTagName( "map" );

        services = new ApiService[ xmlMap.children.size() ];

        for( int i = 0; i < xmlMap.children.size(); i++ ) {
            XmlNode node = xmlMap.children.get( i );
            services[i] = new ApiService( node );
        }
    }

    /**
     * Linear, case-sensitive search on the exact name; returns null when no service matches.
     */
    public ApiService getService( String name ) {
        for( int i = 0; i < services.length; i++ ) {
            ApiService service = services[i];
            if( service.name.equals( name ) ) {
                return service;
            }
        }
        return null;
    }

    /**
     * Splits "service.method" at the last dot, so "a.b.c" means service "a.b", method "c". A
     * command with no dot names no method.
     */
    public ApiMethod getMethod( String cmd ) {
        int r = cmd.lastIndexOf(".");
        if( r < 0 ) return null;
        String serviceName = cmd.substring( 0, r );
        String methodName = cmd.substring( r + 1 );
        // Every service whose name equals the prefix is searched in turn, so if two services share
        // a name, a method missing from the first can still be found in the second.
        for( int i = 0; i < services.length; i++ ) {
            ApiService service = services[i];
            if( service.name.equals( serviceName ) ) {
                for( int j = 0; j < service.methods.length; j++ ) {
                    if( service.methods[j].name.equals( methodName ) ) {
                        return service.methods[j];
                    }
                }
            }
        }
        return null;
    }

}
