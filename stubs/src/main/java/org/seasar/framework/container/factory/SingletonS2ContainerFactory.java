/*
 * Stand-in for the Seasar2 DI container's SingletonS2ContainerFactory, which Maven Central does
 * not serve. It holds one S2Container built from app.dicon on the classpath; only init() and
 * getContainer(), the members that exampleS2.Test01 calls, are here.
 */
package org.seasar.framework.container.factory;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.seasar.framework.container.S2Container;

public class SingletonS2ContainerFactory {

    private static final String CONFIG_PATH = "app.dicon";

    private static S2Container container = null;

    private SingletonS2ContainerFactory() {
    }

    /**
     * Reads app.dicon from the classpath and makes its container the singleton. The DTD that a
     * dicon file may name is never loaded, so nothing reaches the network.
     */
    public static void init() {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(CONFIG_PATH);
        if (in == null) {
            throw new IllegalStateException(CONFIG_PATH + " is not on the classpath");
        }
        try {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                container = new S2Container(factory.newDocumentBuilder().parse(in).getDocumentElement());
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            throw new IllegalStateException("cannot read " + CONFIG_PATH + ": " + ex, ex);
        }
    }

    public static S2Container getContainer() {
        return container;
    }
}
