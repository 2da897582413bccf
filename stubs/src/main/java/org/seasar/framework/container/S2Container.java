/*
 * Stand-in for the Seasar2 DI container's S2Container, which Maven Central does not serve. It
 * builds the components that a dicon file declares, each once (singleton): the class, constructor
 * <arg>s and <property> setters, where a value is a quoted string literal, the name of another
 * component or a nested <component>. Nothing else of a dicon file is understood.
 */
package org.seasar.framework.container;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * S2Container is a class here, whereas Seasar2 declares it as an interface.
 */
public class S2Container {

    /** component name -> its component element */
    private Map definitions = new HashMap();

    /** component name -> the instance built from it */
    private Map components = new HashMap();

    public S2Container(Element root) {
        List list = children(root, "component");
        for (int i = 0; i < list.size(); i++) {
            Element def = (Element) list.get(i);
            definitions.put(def.getAttribute("name"), def);
        }
    }

    /**
     * Only component names are looked up here; Seasar2's S2Container also accepts a Class as the
     * key.
     */
    public synchronized Object getComponent(Object componentKey) {
        Object component = components.get(componentKey);
        if (component == null) {
            Element def = (Element) definitions.get(componentKey);
            if (def == null) {
                // An unknown name throws IllegalArgumentException here, where Seasar2 throws
                // ComponentNotFoundRuntimeException.
                throw new IllegalArgumentException("no component named " + componentKey);
            }
            component = build(def);
            components.put(componentKey, component);
        }
        return component;
    }

    private Object build(Element def) {
        String className = def.getAttribute("class");
        try {
            Class clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            List argElements = children(def, "arg");
            Object[] args = new Object[argElements.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = value((Element) argElements.get(i));
            }
            Object component = construct(clazz, args);
            List properties = children(def, "property");
            for (int i = 0; i < properties.size(); i++) {
                Element property = (Element) properties.get(i);
                // Only declared properties are set; Seasar2 also binds other interface-typed
                // properties from the container automatically.
                setProperty(component, property.getAttribute("name"), value(property));
            }
            return component;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException("cannot build component " + className + ": " + ex, ex);
        }
    }

    private Object construct(Class clazz, Object[] args) throws Exception {
        Constructor[] constructors = clazz.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            if (accepts(constructors[i].getParameterTypes(), args)) {
                return constructors[i].newInstance(args);
            }
        }
        throw new IllegalStateException("no public constructor of " + clazz.getName() + " takes " + args.length + " such args");
    }

    private boolean accepts(Class[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private void setProperty(Object component, String name, Object value) throws Exception {
        PropertyDescriptor[] descriptors = Introspector.getBeanInfo(component.getClass()).getPropertyDescriptors();
        for (int i = 0; i < descriptors.length; i++) {
            if (descriptors[i].getName().equals(name) && descriptors[i].getWriteMethod() != null) {
                descriptors[i].getWriteMethod().invoke(component, new Object[] { value });
                return;
            }
        }
        throw new IllegalStateException(component.getClass().getName() + " has no property " + name);
    }

    /**
     * The value of an arg or property element: a nested component, a "quoted" string literal, or
     * the name of another component.
     */
    private Object value(Element element) {
        List nested = children(element, "component");
        if (!nested.isEmpty()) {
            return build((Element) nested.get(0));
        }
        String text = element.getTextContent().trim();
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return getComponent(text);
    }

    private static List children(Element parent, String name) {
        List list = new ArrayList();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                list.add(node);
            }
        }
        return list;
    }
}
