/*
 * Replacement for the maker's S7 kernel: runs public static Java methods as procedures. A name is
 * "pkg.Class.method(T1,T2)" or "Class.method" (the first public static method of that name); args
 * are matched by parameter name and results are named "result".
 */
package algart.s7;

import algart.ASysEnv;
import algart.ASysException;
import algart.ASysProc;
import algart.lib.AImage;
import algart.lib.HtmlPage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class S7SysEnv implements ASysEnv {
    final Map env = new HashMap();

    public S7SysEnv(String libPath, String[] nameValuePairs) {
        env.put("/local/lib/folder", libPath);
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2)
            env.put(nameValuePairs[i], nameValuePairs[i + 1]);
    }

    /** The method a procedure name stands for, or null. */
    static Method findMethod(String name) {
        int p = name.indexOf('(');
        String path = p < 0 ? name : name.substring(0, p);
        String[] types = p < 0 ? null : name.substring(p + 1, name.lastIndexOf(')')).split(",");
        int dot = path.lastIndexOf('.');
        if (dot < 0) return null;
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Class c = Class.forName(path.substring(0, dot), true, cl != null ? cl : S7SysEnv.class.getClassLoader());
            Method[] ms = c.getMethods();
            for (int i = 0; i < ms.length; i++) {
                Method m = ms[i];
                if (!Modifier.isStatic(m.getModifiers()) || !m.getName().equals(path.substring(dot + 1))) continue;
                if (types == null) return m;
                Class[] pt = m.getParameterTypes();
                boolean ok = pt.length == (types.length == 1 && types[0].trim().isEmpty() ? 0 : types.length);
                for (int j = 0; ok && j < pt.length; j++)
                    ok = pt[j].getSimpleName().equals(types[j].trim());
                if (ok) return m;
            }
        } catch (ClassNotFoundException e) {
            return null;
        }
        return null;
    }

    public ASysProc newProcedure(String name) {
        Method m = findMethod(name);
        return m == null ? null : new Proc(m);
    }

    public String getEnvString(String key) {
        return (String) env.get(key);
    }

    /** "HtmlPage" links the folder of the URL, anything else loads the file as an AImage. */
    public Object linkObject(String className, String url, boolean readOnly) {
        File f = new File(url.startsWith("file:") ? url.substring(5) : url);
        if ("HtmlPage".equals(className)) return new HtmlPage(f);
        try {
            BufferedImage img = ImageIO.read(f);
            if (img == null) throw new IllegalArgumentException("Not an image: " + f);
            return new AImage(img, f.getName());
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Cannot read " + f, e);
        }
    }

    /** A page is copied to a new folder under "/local/folder", an image to a new image. */
    public Object cloneObject(Object obj) {
        if (obj instanceof AImage) {
            BufferedImage s = ((AImage) obj).getImage();
            BufferedImage c = new BufferedImage(s.getColorModel(), s.copyData(null), s.isAlphaPremultiplied(), null);
            return new AImage(c, ((AImage) obj).getTitle());
        }
        if (!(obj instanceof HtmlPage)) return obj;
        String local = getEnvString("/local/folder");
        try {
            File to = Files.createTempDirectory(new File(local != null ? local : System.getProperty("java.io.tmpdir")).toPath(), ".page").toFile();
            copy(((HtmlPage) obj).getDirectory(), to);
            return new HtmlPage(to);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void copy(File from, File to) throws java.io.IOException {
        File[] list = from.listFiles();
        for (int i = 0; list != null && i < list.length; i++) {
            File t = new File(to, list[i].getName());
            if (list[i].isDirectory()) {
                t.mkdir();
                copy(list[i], t);
            } else Files.copy(list[i].toPath(), t.toPath());
        }
    }

    public void dispose() {
        env.clear();
    }

    /** Converts a value to a parameter's type: text to numbers and booleans, lists to arrays. */
    static Object convert(Object v, Class t) {
        if (v == null || t.isInstance(v)) return v;
        String s = v.toString().trim();
        if (t == double.class || t == Double.class) return Double.valueOf(s);
        if (t == int.class || t == Integer.class) return Integer.valueOf((int) Double.parseDouble(s));
        if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true"));
        if (t == String.class) return s;
        if (t.isArray() && (v instanceof List || v instanceof Object[])) {
            Object[] a = v instanceof List ? ((List) v).toArray() : (Object[]) v;
            Object r = java.lang.reflect.Array.newInstance(t.getComponentType(), a.length);
            for (int i = 0; i < a.length; i++)
                java.lang.reflect.Array.set(r, i, convert(a[i], t.getComponentType()));
            return r;
        }
        return v;
    }

    class Proc implements ASysProc {
        final Method method;
        final Map args = new HashMap();
        Object result;

        Proc(Method method) {
            this.method = method;
        }

        public void setArg(String name, Object value) {
            args.put(name, value);
        }

        public void setArgString(String name, String value) {
            args.put(name, value);
        }

        public void setArgObject(String name, Object value) {
            args.put(name, value);
        }

        public void setArgBoolean(String name, boolean value) {
            args.put(name, Boolean.valueOf(value));
        }

        public void setEnvString(String key, String value) {
            env.put(key, value);
        }

        public void exec() throws ASysException {
            java.lang.reflect.Parameter[] ps = method.getParameters();
            Object[] values = new Object[ps.length];
            try {
                for (int i = 0; i < ps.length; i++) {
                    values[i] = convert(args.get(ps[i].getName()), ps[i].getType());
                    if (values[i] == null && ps[i].getType().isPrimitive())
                        throw new ASysException("Argument " + ps[i].getName() + " is not set");
                }
                result = method.invoke(null, values);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw new ASysException(e.getCause());
            } catch (ASysException e) {
                throw e;
            } catch (Exception e) {
                throw new ASysException(e);
            }
        }

        public Object getResObject(String name) {
            return "result".equals(name) ? result : null;
        }
    }
}
