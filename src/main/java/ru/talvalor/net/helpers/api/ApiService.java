/*
 * Builds one service from an XML node: its name, one ApiMethod per child node, and an optional
 * controller class loaded by the name in the "controller" attribute.
 */
package ru.talvalor.net.helpers.api;

import org.apache.commons.lang.ClassUtils;

import ru.talvalor.xml.XmlNode;

public class ApiService {

    public String name;
    public ApiMethod[] methods;

    public String controllerClassName;// имя класса контроллера
    public Class<?> controller; // загруженный класс контроллера

    public ApiService( XmlNode node ) throws ClassNotFoundException {
        this.name = node.getAttribute( "name" );
        this.methods = new ApiMethod[ node.children.size() ];

        for( int i = 0; i < methods.length; i++ ) {
            // Each method keeps a back-reference to this service.
            methods[i] = new ApiMethod( node.children.get( i ), this );
        }

        controllerClassName = node.getAttribute( "controller" );
        // Without a "controller" attribute, controller stays null; a name that cannot be loaded
        // throws ClassNotFoundException and stops the whole Api load.
        if( controllerClassName != null ) controller = ClassUtils.getClass( controllerClassName );
    }

}
