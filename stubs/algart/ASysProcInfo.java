/* Replacement for the maker's algart kernel: the description of a procedure's args and results. */
package algart;

public class ASysProcInfo {
    protected Arg[] args = new Arg[0];
    protected Res[] res = new Res[0];

    public static class Res {
        public final String name;
        public final String className;

        public Res(String name, String className) {
            this.name = name;
            this.className = className;
        }
    }

    public static class Arg {
        public final String name, className, category, defaultValue, caption, description;
        public final Enum[] enums;

        public Arg(String name, String className, String category, Enum[] enums, String defaultValue, String caption, String description) {
            this.name = name;
            this.className = className;
            this.category = category;
            this.enums = enums;
            this.defaultValue = defaultValue;
            this.caption = caption;
            this.description = description;
        }

        public static class Enum {
            public final String value, text;

            public Enum(String value, String text) {
                this.value = value;
                this.text = text;
            }

            public String toString() {
                return text;
            }
        }
    }

    /** The array itself, so callers may replace an entry. */
    public Arg[] getArgArray() {
        return args;
    }

    public Res[] getResArray() {
        return res;
    }

    public int getArgIndex(String name) {
        for (int i = 0; i < args.length; i++)
            if (args[i].name.equals(name)) return i;
        return -1;
    }

    public int getResIndex(String name) {
        for (int i = 0; i < res.length; i++)
            if (res[i].name.equals(name)) return i;
        return -1;
    }
}
