/*
 * Builds one bean factory for the root context and a child factory for the dispatcher, both from
 * the paths web.xml gives, loading definitions only. checkDependencies then reflects over each
 * bean class and looks up candidates for every required injection point across a factory and its
 * parents. checkMappings computes each controller method's RequestMappingInfo with a detached
 * handler mapping and reports any info produced twice. Every problem is collected first and
 * reported together in one failure message.
 */
package cn.com.quaralio;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.MethodParameter;
import org.springframework.core.ResolvableType;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Controller;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the program's own Spring configuration as web.xml names it (the root context and the dispatcher's),
 * without creating any bean, and checks that every autowired dependency of every component has exactly one
 * candidate bean and that no two controller methods map the same request.
 */
public class WiringTest {

    /**
     * Paths from web.xml are resolved against this directory, relative to the working directory
     * the test runs in.
     */
    private static final File WEBAPP = new File("src/main/webapp");

    /** Mapping info of a controller method, computed as the dispatcher's handler mapping does. */
    static class Mappings extends RequestMappingHandlerMapping {
        RequestMappingInfo of(Method method, Class<?> type) {
            // Exposes the protected method that turns a handler method's annotations into its
            // mapping; it returns null for methods that map nothing.
            return getMappingForMethod(method, type);
        }
    }

    @Test
    public void everyDependencyResolvesAndEveryRequestMapsOnce() throws Exception {
        Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(WEBAPP, "WEB-INF/web.xml"));
        List<String> problems = new ArrayList<>();

        // The root factory has no parent; the dispatcher factory gets it as parent below, so
        // dispatcher lookups also see root beans.
        DefaultListableBeanFactory root = load(null, contextParam(webXml.getDocumentElement()));
        DefaultListableBeanFactory dispatcher = null;
        NodeList servlets = webXml.getElementsByTagName("servlet");
        for (int i = 0; i < servlets.getLength(); i++) {
            Element servlet = (Element) servlets.item(i);
            // The servlet is recognised by the suffix of its class name, so a subclass whose name
            // ends the same way also counts.
            if (text(servlet, "servlet-class").endsWith("DispatcherServlet")) {
                dispatcher = load(root, contextParam(servlet));
            }
        }
        assertTrue("web.xml has no DispatcherServlet", dispatcher != null);
        checkDependencies(root, problems);
        checkDependencies(dispatcher, problems);
        // Requiring at least one controller keeps a wrongly read configuration from passing with
        // nothing checked.
        assertTrue("no controller was found", checkMappings(dispatcher, problems) > 0);
        assertTrue(String.join("\n", problems), problems.isEmpty());
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // Returns an empty string when the tag is absent, so endsWith above is simply false.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static String contextParam(Element parent) {
        // getElementsByTagName searches all descendants, so the first contextConfigLocation in
        // document order is taken.
        NodeList params = parent.getElementsByTagName("param-name");
        for (int i = 0; i < params.getLength(); i++) {
            if ("contextConfigLocation".equals(params.item(i).getTextContent().trim())) {
                return ((Element) params.item(i).getParentNode()).getElementsByTagName("param-value").item(0)
                        .getTextContent().trim();
            }
        }
        throw new IllegalStateException("no contextConfigLocation in " + parent.getTagName());
    }

    private static DefaultListableBeanFactory load(DefaultListableBeanFactory parent, String locations) {
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory(parent);
        XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(factory);
        // Locations may be separated by commas or whitespace, e.g. "WEB-INF/a.xml, WEB-INF/b.xml"
        // gives two files. The value was trimmed, so no empty first token arises.
        for (String location : locations.split("[,\\s]+")) {
            reader.loadBeanDefinitions(new FileSystemResource(new File(WEBAPP, location)));
        }
        return factory;
    }

    private static Class<?> beanClass(DefaultListableBeanFactory factory, String name) {
        BeanDefinition definition = factory.getBeanDefinition(name);
        // Definitions without a class name or marked abstract have no class to inspect here and
        // are skipped by callers.
        if (definition.getBeanClassName() == null || definition.isAbstract()) {
            return null;
        }
        try {
            // initialize=false loads the class without running its static initializers.
            return Class.forName(definition.getBeanClassName(), false, WiringTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + ": " + e);
        }
    }

    private static void checkDependencies(DefaultListableBeanFactory factory, List<String> problems) {
        for (String name : factory.getBeanDefinitionNames()) {
            Class<?> type = beanClass(factory, name);
            if (type == null) {
                continue;
            }
            ReflectionUtils.doWithFields(type, field -> {
                Autowired autowired = field.getAnnotation(Autowired.class);
                // Optional @Autowired fields are skipped; @Resource fields are always checked.
                if ((autowired != null && autowired.required()) || field.isAnnotationPresent(Resource.class)) {
                    // forField with the bean class resolves generic field types declared in a
                    // superclass, e.g. a T field becomes the subclass's type argument.
                    check(factory, ResolvableType.forField(field, type), qualifier(field), field.getName(),
                            type.getName() + "." + field.getName(), problems);
                }
            });
            ReflectionUtils.doWithMethods(type, method -> {
                Autowired autowired = method.getAnnotation(Autowired.class);
                if (autowired != null && autowired.required()) {
                    Parameter[] parameters = method.getParameters();
                    for (int i = 0; i < parameters.length; i++) {
                        // Parameters have no qualifier here; their reflected names serve as the
                        // fallback bean name and are argN unless the class files keep parameter
                        // names.
                        check(factory, ResolvableType.forMethodParameter(new MethodParameter(method, i), type),
                                null, parameters[i].getName(), type.getName() + "." + method.getName() + "()",
                                problems);
                    }
                }
            });
        }
    }

    private static String qualifier(Field field) {
        Qualifier qualifier = field.getAnnotation(Qualifier.class);
        Resource resource = field.getAnnotation(Resource.class);
        // @Qualifier takes priority over @Resource's name; an empty name means lookup by type.
        if (qualifier != null) {
            return qualifier.value();
        }
        return resource != null && !resource.name().isEmpty() ? resource.name() : null;
    }

    private static void check(DefaultListableBeanFactory factory, ResolvableType type, String qualifier,
            String fallbackName, String where, List<String> problems) {
        if (qualifier != null) {
            // A qualified point is checked only for a bean of that name, in this factory or a
            // parent, not for its type.
            if (!factory.containsBean(qualifier)) {
                problems.add(where + ": no bean named " + qualifier);
            }
            return;
        }
        // allowEagerInit=false keeps factory beans from being created just to learn their type;
        // non-singletons are included.
        String[] candidates = BeanFactoryUtils.beanNamesForTypeIncludingAncestors(factory, type, true, false);
        if (candidates.length == 0) {
            problems.add(where + ": no bean of type " + type);
        } else if (candidates.length > 1 && !factory.containsBean(fallbackName)) {
            problems.add(where + ": " + candidates.length + " beans of type " + type + ": "
                    + String.join(", ", candidates));
        }
    }

    private static int checkMappings(DefaultListableBeanFactory dispatcher, List<String> problems) {
        StaticWebApplicationContext empty = new StaticWebApplicationContext();
        // The handler mapping needs a refreshed context before afterPropertiesSet. An empty one
        // gives it none of the program's handlers, so it is used only to compute mappings.
        empty.refresh();
        Mappings mappings = new Mappings();
        mappings.setApplicationContext(empty);
        mappings.afterPropertiesSet();
        Map<RequestMappingInfo, String> seen = new HashMap<>();
        int controllers = 0;
        for (String name : dispatcher.getBeanDefinitionNames()) {
            Class<?> type = beanClass(dispatcher, name);
            // AnnotatedElementUtils also finds @Controller as a meta-annotation, as on stereotype
            // annotations built from it.
            if (type == null || !AnnotatedElementUtils.hasAnnotation(type, Controller.class)) {
                continue;
            }
            controllers++;
            // Includes inherited methods, each overridden method once, and leaves out bridge and
            // synthetic methods.
            for (Method method : ReflectionUtils.getUniqueDeclaredMethods(type, ReflectionUtils.USER_DECLARED_METHODS)) {
                RequestMappingInfo info = mappings.of(method, type);
                if (info == null) {
                    continue;
                }
                String where = type.getName() + "." + method.getName();
                // Infos are equal when all their conditions match (paths, methods, params,
                // headers, consumes, produces); put returns the method that already claimed the
                // same info.
                String other = seen.put(info, where);
                if (other != null) {
                    problems.add(where + " and " + other + " both map " + info);
                }
            }
        }
        return controllers;
    }
}
