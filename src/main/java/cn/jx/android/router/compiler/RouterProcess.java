/*
 * Runs at compile time over classes annotated with JXRoute and writes one Java source per module
 * into the route package. Each annotated class is mapped from the name of its first declared
 * interface to its own qualified name. The generated class has a public inject method that returns
 * those pairs in a HashMap, which RouteCache loads at runtime by reflection. The class name joins
 * SDK_NAME, the separator and the JXROUTER_MODULE_NAME processor option, with hyphens turned into
 * underscores.
 */
package cn.jx.android.router.compiler;

import cn.jx.android.router.annotation.JXRoute;

import com.google.auto.service.AutoService;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

/**
 * 处理 @JXRoute 注解，生成接口名到实现类名的路由表类
 */
@AutoService(Processor.class)
public class RouterProcess extends AbstractProcessor {


    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        Set<String> types = new HashSet<>();

        types.add(JXRoute.class.getCanonicalName());
        return types;
    }

    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {
        Set<? extends Element> elements = roundEnvironment.getElementsAnnotatedWith(JXRoute.class);

        Map<String,String> routePathMap = new HashMap<>();
        for (Element element : elements ){
            //Provider实现类
            TypeElement typeElement = (TypeElement) element;

            processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING,"RouterProcess:---->" + typeElement.toString());
            processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING,"RouterProcess:---->getSimpleName=" + typeElement.getSimpleName());
            processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING,"RouterProcess:---->getEnclosedElements=" + typeElement.getEnclosedElements().toString());
            processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING,"RouterProcess:---->getInterfaces=" + typeElement.getInterfaces());
            processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING,"RouterProcess:---->getQualifiedName=" + typeElement.getQualifiedName().toString());
            processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING,"RouterProcess:---->getSuperclass=" + typeElement.getSuperclass().getClass().getName());

            processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING,"RouterProcess---->JXROUTER_MODULE_NAME="+ processingEnv.getOptions());

            String providerClassName = typeElement.getQualifiedName().toString();
            List<? extends TypeMirror>  typeMirrors = typeElement.getInterfaces();
            // Only the first interface counts. For UserProvider implements IUser, IOther, the key
            // is IUser's name. A class with no interfaces is skipped, and if two classes name the
            // same interface, only the later one is kept.
            if (typeMirrors.size() > 0){
                routePathMap.put(typeMirrors.get(0).toString(), providerClassName);
            }
        }

        processJava(routePathMap);

        return true;
    }

    private void processJava(Map<String,String> routePathMap){
        processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING,"RouterProcess:---->routePathMap" + routePathMap.size());
        // The empty check matters after the first round: creating the same source file a second
        // time would make the Filer throw.
        if (routePathMap.size() == 0){
            return;
        }
        processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING,"RouterProcess---->1111");
        Writer writer = null;
        try {
            StringBuilder routerStrBuilder = new StringBuilder();
            for (String key : routePathMap.keySet()){
                // Example: the pair a.IUser, a.UserProvider appends
                // routerMap.put("a.IUser","a.UserProvider"); all the statements end up on one line
                // in the generated inject body.
                routerStrBuilder.append("routerMap.put(\"");
                routerStrBuilder.append(key);
                routerStrBuilder.append("\",\"");
                routerStrBuilder.append(routePathMap.get(key));
                routerStrBuilder.append("\");");
            }
            // For module option app-user, the class becomes SJXRouter$$app_user in
            // cn.jx.android.jxrouter.routes.
            String className = Consts.SDK_NAME + Consts.SEPARATOR + moduleValue();
            String packageName = Consts.ROUTE_ROOT_PAKCAGE;
            JavaFileObject sourceFile = processingEnv.getFiler().createSourceFile(packageName + "." + className);
            writer = sourceFile.openWriter();

            // The generated class and its inject method must stay public, with a no-argument
            // constructor, because RouteCache builds the class and calls inject by reflection.
            String classSource = "package "+packageName+";" +
                    "\nimport java.util.Map;" +
                    "\nimport java.util.HashMap;\n" +
                    "\n\n" +
                    "public class "+className+" {" +
                    "\n    public Map inject() {\n" +
                    "       Map routerMap = new HashMap<String, String>();\n" +
                    "       "+routerStrBuilder+"\n" +
                    "       return routerMap;" +
                    "    }\n" +
                    "}";

            writer.write(classSource);
            writer.flush();

        } catch (Exception e) {
            e.printStackTrace();
            // An ERROR diagnostic fails the build, so the route table is not left missing without
            // notice.
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "RouterProcess: 路由表生成失败 " + e);
        } finally {
            try {
                if (writer != null){
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private String moduleValue(){
        // Requires the JXROUTER_MODULE_NAME option. If it is absent, get returns null and the call
        // throws NullPointerException, which the catch in processJava reports as an ERROR.
        return processingEnv.getOptions().get("JXROUTER_MODULE_NAME").replace("-", "_");
    }

}
