// Stand-in for the maker's bean registry: bean name -> class name from the name=className lines of every
// classpath resource beans.properties; each lookup makes a new instance, handing the space to a public
// (String space) constructor when the bean has one. The first file on the classpath that names a bean wins,
// so a product's (or a test's) beans.properties overrides the library's.
package com.adventnet.mfw.bean;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class BeanUtil {

    private static Properties beans;

    private static synchronized Properties beans() throws Exception {
        if (beans == null) {
            Properties all = new Properties();
            Enumeration<URL> files = Thread.currentThread().getContextClassLoader().getResources("beans.properties");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    Properties file = new Properties();
                    file.load(in);
                    file.forEach(all::putIfAbsent);
                }
            }
            beans = all;
        }
        return beans;
    }

    public static Object lookup(String name) throws Exception {
        return lookup(name, null);
    }

    public static Object lookup(String name, Object space) throws Exception {
        String className = beans().getProperty(name);
        if (className == null) {
            throw new IllegalArgumentException("No bean named " + name + " in any beans.properties");
        }
        Class<?> type = Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader());
        if (space != null) {
            try {
                return type.getConstructor(String.class).newInstance(space.toString());
            } catch (NoSuchMethodException e) {
                // no space-taking constructor: fall through to the no-arg one
            }
        }
        return type.getConstructor().newInstance();
    }
}
