/*
 * Runs as one fixed pipeline, in the order main calls the steps. It unpacks and patches the AAR
 * libraries, copies the app's sources minus an exclusion list, and runs aapt over the app and
 * library resources. It then generates Java sources from aapt's symbol table and the copied
 * sources: per-library R classes, view bindings and a route table. main assigns the static paths
 * base, target and gen before any other step, and every later step reads them. Unpacking is
 * skipped on reruns once a stamp file exists, while the source copy and each generated directory
 * are deleted and rebuilt on every run.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * The build's code-generation step, run by Maven before compiling (see pom.xml):
 * unpacks the AAR libraries into target/classes (rewriting the old support-library names of the
 * two libraries built against it), adapts their resources to Debian's aapt v1, copies the sources
 * that are not on build/excluded-sources.txt, runs aapt (resource apk + the app's R classes),
 * writes each library's R class with the app's ids, the view bindings its callers import and the
 * ARouter route table, and points Robolectric at the manifest and resource apk.
 *
 * Usage: java build/Prepare.java <basedir> <android-all jar> <framework-res.apk>
 */
public class Prepare {
    /**
     * Assigned once at the start of main; every other method resolves its inputs and outputs
     * against these, so none of them may run before main sets them.
     */
    static Path base, target, gen;
    /**
     * Used as the package of the fully qualified R references in generated bindings, and as the
     * prefix a binding's package must have before it is generated.
     */
    static final String APP = "com.zy16163.cloudphone";
    /**
     * Passed to aapt as --extra-packages so it writes an R class with the app's ids into each of
     * these packages too; writeLibraryRs skips these packages so it never overwrites those
     * classes.
     */
    static final String[] R_PACKAGES = {APP + ".core", APP + ".common", APP + ".plugin.account",
            APP + ".plugin.device", APP + ".plugin.purchase"};
    /**
     * Applied as plain substring replacements in insertion order, so a broad prefix must follow
     * its more specific entries: if android/support/v4/view/ came first,
     * android/support/v4/view/ViewPager would become androidx/core/view/ViewPager and the
     * ViewPager entry would no longer match.
     */
    static final Map<String, String> SUPPORT = new LinkedHashMap<>();

    static {
        SUPPORT.put("android/support/annotation/", "androidx/annotation/");
        SUPPORT.put("android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat");
        SUPPORT.put("android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat");
        SUPPORT.put("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment");
        SUPPORT.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        SUPPORT.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        SUPPORT.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
        SUPPORT.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        SUPPORT.put("android/support/v4/view/", "androidx/core/view/");
        SUPPORT.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        SUPPORT.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    }

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        gen = target.resolve("generated-sources");
        Path androidAll = Paths.get(args[1]);
        Path frameworkRes = Paths.get(args[2]);
        List<Lib> libs = unpackLibraries(androidAll, frameworkRes);
        List<Path> sources = copySources();
        Map<String, String> appR = runAapt(libs, frameworkRes);
        writeLibraryRs(libs, appR, androidAll);
        writeBindings(sources);
        writeRoutes(sources);
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_") + "\n");
    }

    // ---------------------------------------------------------------- libraries

    record Lib(String name, String pkg, Path res, Path rTxt) {}

    /**
     * Returns one Lib per .aar in target/aars, in file-name order; unzipping, class copying,
     * resource rewriting and the aapt dump behind frameworkAttrs run only when the stamp is
     * absent, while the package, res and R.txt lookups run every time against the already-unpacked
     * directories.
     */
    static List<Lib> unpackLibraries(Path androidAll, Path frameworkRes) throws Exception {
        Path aars = target.resolve("aars"), out = target.resolve("libs");
        Path stamp = out.resolve(".done");
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // The stamp is written only after every archive is processed, so a run that fails midway
        // redoes all unpacking next time; deleting target/libs forces a redo.
        boolean fresh = Files.exists(stamp);
        // The set is read only by adaptResources, which is skipped too when the stamp exists, so
        // the dump is not run then.
        Set<String> frameworkAttrs = fresh ? Set.of() : frameworkAttrs(frameworkRes);
        Path classes = target.resolve("classes");
        List<Lib> libs = new ArrayList<>();
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = out.resolve(name);
            if (!fresh) {
                unzip(aar, dir);
                // Only class files from these two archives get their support-library names
                // rewritten; every other class file is copied byte for byte.
                boolean jetify = name.startsWith("arouter-api") || name.startsWith("refresh-layout");
                List<Path> jars = new ArrayList<>();
                // Both classes.jar and any jars bundled under libs/ go into the shared
                // target/classes, where Files.write overwrites, so a later jar's entry of the same
                // name replaces an earlier one and the sorted archive order decides which
                // survives.
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) unpackClasses(jar, classes, jetify);
                if (Files.isDirectory(dir.resolve("res"))) adaptResources(dir.resolve("res"), frameworkAttrs);
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            // The package comes from the first package="..." in the manifest text; with none, pkg
            // stays null and writeLibraryRs later skips this library.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            String pkg = m.find() ? m.group(1) : null;
            Path res = dir.resolve("res"), rTxt = dir.resolve("R.txt");
            // res and rTxt are null when absent; runAapt and writeLibraryRs check for null before
            // using them.
            libs.add(new Lib(name, pkg, Files.isDirectory(res) ? res : null, Files.exists(rTxt) ? rTxt : null));
        }
        // Needed when there are no archives, since then nothing else creates target/libs before
        // the stamp is written.
        Files.createDirectories(out);
        Files.writeString(stamp, "");
        return libs;
    }

    /**
     * Extracts every entry under dir, replacing existing files; an entry whose normalized path
     * lands outside dir, for example ../x, is skipped.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dir.resolve(e.getName()).normalize();
                if (!p.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                // Copies only the current entry's bytes, since the ZipInputStream stops at the
                // entry's end until getNextEntry is called.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unpackClasses(Path jar, Path classes, boolean jetify) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Directory entries are skipped because parents are created per file; no
                // MANIFEST.MF or module-info.class ever reaches target/classes.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
                Path p = classes.resolve(n);
                Files.createDirectories(p.getParent());
                byte[] data = in.readAllBytes();
                // Only .class entries of rewritten jars are changed; resources and other files
                // inside the jar are copied unchanged.
                if (jetify && n.endsWith(".class")) data = rewriteSupportNames(data);
                Files.write(p, data);
            }
        }
    }

    /** Renames the old support-library classes in a class file's constant pool to AndroidX. */
    static byte[] rewriteSupportNames(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Copies the magic number, then the minor and major version words, unchanged; the constant
        // pool count follows them.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is kept as is because no entry is added or removed; pool indices run from 1 to
        // count-1, hence the loop start.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Tag 1 is CONSTANT_Utf8, stored in the same length-prefixed modified UTF-8 that
                // readUTF and writeUTF use, so a name such as Landroid/support/v4/view/ViewPager;
                // can be rewritten as a string, here to Landroidx/viewpager/widget/ViewPager;, and
                // re-encoded with its new length.
                case 1 -> {
                    String s = in.readUTF();
                    for (Map.Entry<String, String> m : SUPPORT.entrySet()) s = s.replace(m.getKey(), m.getValue());
                    out.writeUTF(s);
                }
                // Fixed four-byte payloads: Integer, Float, Fieldref, Methodref,
                // InterfaceMethodref, NameAndType, Dynamic and InvokeDynamic.
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // Long and Double occupy two pool slots, so the index skips one more after each.
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                // Two-byte index payloads: Class, String, MethodType, Module and Package.
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                // MethodHandle: one reference-kind byte followed by a two-byte index.
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                // An unknown tag has no known length, so the pool cannot be walked further and the
                // build stops instead of writing a class that cannot be parsed.
                default -> throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to constants only by index, and the indices are
        // unchanged, so it is copied verbatim.
        in.transferTo(out);
        return bytes.toByteArray();
    }

    /** The attrs of the framework that aapt links against (API 29). */
    static Set<String> frameworkAttrs(Path frameworkRes) throws Exception {
        // stderr is merged into stdout so one read drains all of the process's output.
        Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString())
                .redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        // Collects bare attr names from spec lines whose id starts with 0x0101 and whose name is
        // android:attr/<name>.
        Matcher m = Pattern.compile("spec resource 0x0101\\w+ android:attr/(\\w+)").matcher(
                new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) attrs.add(m.group(1));
        // The whole output is read before waitFor, so the process cannot stall on a full pipe
        // while this thread waits.
        p.waitFor();
        return attrs;
    }

    /** Rewrites a library's resources into what aapt v1 accepts (see shared/build-notes.md). */
    static void adaptResources(Path res, Set<String> frameworkAttrs) throws IOException {
        // Works in two passes over the res subdirectories: the first deletes newer-API directories
        // and gathers macros, and the second rewrites each XML file in place.
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        // Macros from every values* file are gathered before any file is rewritten, so a @macro/
        // reference expands whichever file defines it.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"(\\w+)\">([^<]*)</macro>\\s*");
        for (Path d : dirs) {
            Matcher v = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
            // Directories qualified for API 30 or later are deleted outright: values-v31 or
            // drawable-v30 goes, while values-v29 stays and is rewritten.
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) { deleteTree(d); continue; }
            if (!d.getFileName().toString().startsWith("values")) continue;
            for (Path f : listFiles(d)) {
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2));
            }
        }
        // Matches either a self-closing <attr name="android:x" .../> or an <item
        // name="android:x">value</item> (groups 1 and 2), or a single android:x="..." XML
        // attribute with its leading space (groups 3 and 4).
        Pattern newerAttr = Pattern.compile("(<(?:attr|item) name=\"android:(\\w+)\"[^>]*?(?:/>|>[^<]*</item>))|( android:(\\w+)=\"[^\"]*\")");
        for (Path d : dirs) {
            // Files directly under res cannot be listed and are skipped.
            if (!Files.isDirectory(d)) continue;
            String type = d.getFileName().toString();
            for (Path f : listFiles(d)) {
                if (!f.toString().endsWith(".xml")) continue;
                String s = Files.readString(f), o = s;
                if (type.startsWith("values")) {
                    // Both empty and bodied <id> declarations become <item type="id"> with the
                    // same name and body.
                    s = s.replaceAll("<id name=\"(\\w+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    s = s.replaceAll("<id name=\"(\\w+)\">([^<]*)</id>", "<item type=\"id\" name=\"$1\">$2</item>");
                    // Definitions are removed because their values are inlined into the references
                    // below.
                    s = macro.matcher(s).replaceAll("");
                    // A percentage dimen such as <dimen name="w">50%</dimen> becomes <item
                    // type="dimen" format="fraction" name="w">50%</item>.
                    s = s.replaceAll("<dimen name=\"(\\w+)\">([-0-9.]+%)</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    // Strips format from declarations of android: attrs, e.g. <attr
                    // name="android:foo" format="dimension"/> becomes <attr name="android:foo"/>.
                    s = replaceAll(Pattern.compile("<attr [^>]*name=\"android:[^>]*>"), s, m -> m.group().replaceAll(" format=\"[^\"]*\"", ""));
                }
                // Every @id/ reference in a layout becomes @+id/, so the id is declared at that
                // use instead of having to exist already.
                if (type.startsWith("layout")) s = s.replace("\"@id/", "\"@+id/");
                // Runs on every XML file; an unknown macro name leaves the reference text as it
                // was.
                s = replaceAll(Pattern.compile("@macro/(\\w+)"), s, m -> macros.getOrDefault(m.group(1), m.group()));
                // Drops each matched element or attribute whose android: attr is not in the
                // framework's set; with android:foo absent, android:foo="1" is cut from its tag.
                s = replaceAll(newerAttr, s, m -> {
                    String attr = m.group(2) != null ? m.group(2) : m.group(4);
                    return frameworkAttrs.contains(attr) ? m.group() : "";
                });
                // Files are rewritten only when something changed, so unchanged files keep their
                // timestamps.
                if (!s.equals(o)) Files.writeString(f, s);
            }
        }
    }

    /**
     * The function's result is quoted, so a $ or backslash in it is inserted literally instead of
     * being read as a group reference.
     */
    static String replaceAll(Pattern p, String s, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Regular files only, sorted by path; a missing path or a non-directory gives an empty list
     * instead of an exception.
     */
    static List<Path> listFiles(Path d) throws IOException {
        if (!Files.isDirectory(d)) return List.of();
        try (Stream<Path> s = Files.list(d)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    /**
     * Reverse-sorted order places each child, which sorts after its parent, first, so directories
     * are empty when deleted; a missing path does nothing.
     */
    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    // ---------------------------------------------------------------- sources

    /** Copies the sources not on build/excluded-sources.txt; returns the copies. */
    static List<Path> copySources() throws IOException {
        // Returns the copies, not the originals, so the binding and route scans see exactly the
        // sources that will be compiled.
        Path src = base.resolve("src/main/java"), out = gen.resolve("app");
        Set<String> excluded = new HashSet<>();
        // Each non-blank line not starting with # is a path relative to src/main/java with /
        // separators; surrounding whitespace is trimmed.
        for (String line : Files.readAllLines(base.resolve("build/excluded-sources.txt"))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) excluded.add(line);
        }
        // The copy tree is rebuilt from scratch so sources deleted or newly excluded in src do not
        // linger in the build.
        deleteTree(out);
        List<Path> copies = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                // Backslashes become / so paths walked on Windows compare equal to the list's
                // entries.
                String rel = src.relativize(p).toString().replace('\\', '/');
                if (excluded.contains(rel)) { seen.add(rel); continue; }
                Path copy = out.resolve(rel);
                Files.createDirectories(copy.getParent());
                Files.copy(p, copy);
                copies.add(copy);
            }
        }
        // An exclusion that matched no file fails the build instead of silently excluding nothing.
        for (String e : excluded) if (!seen.contains(e)) throw new IOException("build/excluded-sources.txt names a missing file: " + e);
        return copies;
    }

    // ---------------------------------------------------------------- aapt and R classes

    static Map<String, String> runAapt(List<Lib> libs, Path frameworkRes) throws Exception {
        // Runs aapt package once over the app's manifest, res and assets plus every library res
        // directory, writing the resource apk, R sources under gen/r and a text symbol table. It
        // returns that table as a map from "type name" to value text.
        Path rDir = gen.resolve("r"), symbols = target.resolve("symbols");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.toString(), "--extra-packages", String.join(":", R_PACKAGES),
                "-S", base.resolve("src/main/res").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        // Library res directories follow the app's -S, and aapt gives the leftmost -S precedence,
        // so an app resource overrides a library's of the same name; --auto-add-overlay lets these
        // later directories add resources the app lacks.
        for (Lib lib : libs) if (lib.res != null) { cmd.add("-S"); cmd.add(lib.res.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes straight to this console through inheritIO; a non-zero exit fails the
        // build.
        if (p.waitFor() != 0) throw new IOException("aapt failed");
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // Each line is "<java type> <resource type> <name> <value>"; a limit of 4 keeps a
            // styleable value such as "{ 0x7f010001, 0x7f010002 }" whole, giving keys like "attr
            // colorPrimary" mapped to "0x7f010001".
            String[] f = line.split(" ", 4);
            values.put(f[1] + " " + f[2], f[3]);
        }
        return values;
    }

    /** Each library reads its own R class at run time: give it one with the app's ids. */
    static void writeLibraryRs(List<Lib> libs, Map<String, String> appR, Path androidAll) throws Exception {
        // Framework attr ids are read reflectively from android.R$attr in the android-all jar,
        // through a loader with no application parent so this process's own classpath does not
        // supply the class.
        Map<String, Integer> frameworkAttr = new HashMap<>();
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (Field f : cl.loadClass("android.R$attr").getFields()) frameworkAttr.put(f.getName(), f.getInt(null));
        }
        Set<String> done = new HashSet<>(Arrays.asList(R_PACKAGES));
        done.add(APP);
        for (Lib lib : libs) {
            // Skipped: libraries without R.txt or a package, and any package already covered by
            // aapt's extra packages, the app itself or an earlier library, since done.add returns
            // false on a repeat.
            if (lib.rTxt == null || lib.pkg == null || !done.add(lib.pkg)) continue;
            // Sorted by type name so the nested classes come out in the same order on every run.
            Map<String, StringBuilder> types = new TreeMap<>();
            List<String> lines = Files.readAllLines(lib.rTxt);
            for (int i = 0; i < lines.size(); i++) {
                String[] f = lines.get(i).split(" ", 4);
                // Lines with fewer than four fields are ignored.
                if (f.length < 4) continue;
                StringBuilder sb = types.computeIfAbsent(f[1], k -> new StringBuilder());
                // A styleable array line is followed by its index lines "int styleable
                // <Name>_<attr> <n>"; the inner loop consumes them by advancing i, so the outer
                // loop never emits them as plain ints.
                if (f[0].equals("int[]")) {
                    List<String> attrs = new ArrayList<>();
                    while (i + 1 < lines.size() && lines.get(i + 1).startsWith("int styleable " + f[2] + "_")) {
                        // Keeps only the attr part: for styleable Foo, "int styleable Foo_bar 0"
                        // yields bar.
                        attrs.add(lines.get(++i).split(" ")[2].substring(f[2].length() + 1));
                    }
                    // The app's array for the same styleable holds the real ids, and the app's
                    // index constant for each attr selects that attr's id from it.
                    String[] app = arrayOf(appR.get("styleable " + f[2]));
                    TreeMap<Integer, String> ids = new TreeMap<>();
                    for (String a : attrs) {
                        String idx = appR.get("styleable " + f[2] + "_" + a);
                        // An attr absent from the app's styleable but named android_x falls back
                        // to the framework's id for x; otherwise it is dropped from the array.
                        Integer id = idx != null ? Integer.decode(app[Integer.parseInt(idx)])
                                : a.startsWith("android_") ? frameworkAttr.get(a.substring(8)) : null;
                        if (id != null) ids.put(id, a);
                    }
                    // ids is a TreeMap, so the array is emitted in ascending id order and each
                    // index constant is the attr's position in that order: ids 0x7f010005 for bar
                    // and 0x01010098 for android_textColor give {0x1010098, 0x7f010005},
                    // android_textColor = 0 and bar = 1.
                    sb.append("    public static int[] ").append(f[2]).append(" = {")
                            .append(ids.keySet().stream().map(v -> "0x" + Integer.toHexString(v)).collect(Collectors.joining(", ")))
                            .append("};\n");
                    int n = 0;
                    for (String a : ids.values()) sb.append("    public static int ").append(f[2]).append('_').append(a).append(" = ").append(n++).append(";\n");
                } else {
                    // Other entries copy the app's value for the same type and name; a resource
                    // missing from the app's table is left out of the library's R.
                    String v = appR.get(f[1] + " " + f[2]);
                    if (v != null) sb.append("    public static int ").append(f[2]).append(" = ").append(v).append(";\n");
                }
            }
            // The generated fields are not final, so they are not compile-time constants and code
            // compiled against this R reads them at run time.
            StringBuilder src = new StringBuilder("package " + lib.pkg + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            }
            src.append("}\n");
            // Written under gen/r beside aapt's own R classes, which runAapt clears on each run.
            Path file = gen.resolve("r").resolve(lib.pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src);
        }
    }

    /**
     * Parses a styleable value such as "{ 0x7f010001, 0x7f010002 }" into ["0x7f010001",
     * "0x7f010002"]; null or "{ }" gives an empty array.
     */
    static String[] arrayOf(String v) {
        if (v == null) return new String[0];
        String s = v.replaceAll("[{}\\s]", "");
        return s.isEmpty() ? new String[0] : s.split(",");
    }

    // ---------------------------------------------------------------- view bindings

    static final Pattern PACKAGE = Pattern.compile("^package\\s+([\\w.]+)", Pattern.MULTILINE);

    /** Writes each XxxBinding that a built source imports (or uses in its own package) and no source defines. */
    static void writeBindings(List<Path> sources) throws Exception {
        Path out = gen.resolve("bindings");
        deleteTree(out);
        // Maps each binding class name to its layout, e.g. ActivityMainBinding to
        // activity_main.xml.
        Map<String, Path> layouts = new TreeMap<>();
        for (Path f : listFiles(base.resolve("src/main/res/layout"))) {
            String n = f.getFileName().toString().replace(".xml", "");
            layouts.put(camel(n) + "Binding", f);
        }
        // defined holds each source's package plus file name, taken as a class it defines; wanted
        // gathers bindings from imports, fully qualified as written, and from bare mentions
        // resolved to the source's own package.
        Set<String> defined = new HashSet<>(), wanted = new TreeSet<>();
        Pattern imp = Pattern.compile("^import\\s+([\\w.]+)\\.(\\w+Binding)\\b", Pattern.MULTILINE);
        Pattern use = Pattern.compile("\\b([A-Z]\\w*Binding)\\b");
        for (Path s : sources) {
            String text = Files.readString(s);
            Matcher pm = PACKAGE.matcher(text);
            String pkg = pm.find() ? pm.group(1) : "";
            String file = s.getFileName().toString().replaceAll("\\.(kt|java)$", "");
            defined.add(pkg + "." + file);
            Matcher m = imp.matcher(text);
            Set<String> imported = new HashSet<>();
            while (m.find()) { wanted.add(m.group(1) + "." + m.group(2)); imported.add(m.group(2)); }
            // A bare binding name that the file imports is not added again under the file's own
            // package.
            m = use.matcher(text);
            while (m.find()) if (!imported.contains(m.group(1))) wanted.add(pkg + "." + m.group(1));
        }
        // Bindings for included layouts are queued as they are found, so nested includes get
        // classes too; written stops a class being written twice or layouts including each other
        // from looping.
        Deque<String> queue = new ArrayDeque<>(wanted);
        Set<String> written = new HashSet<>();
        while (!queue.isEmpty()) {
            String fq = queue.poll();
            if (defined.contains(fq) || !written.add(fq)) continue;
            String pkg = fq.substring(0, fq.lastIndexOf('.')), name = fq.substring(pkg.length() + 1);
            // Generated only when the package is under the app's and a layout of that name exists;
            // other bindings are left to whatever defines them.
            if (!pkg.startsWith(APP) || !layouts.containsKey(name)) continue;
            Path file = out.resolve(pkg.replace('.', '/')).resolve(name + ".java");
            Files.createDirectories(file.getParent());
            List<Bound> fields = new ArrayList<>();
            Files.writeString(file, binding(pkg, name, layouts.get(name), fields));
            // Included bindings are queued in the including binding's package, because binding()
            // refers to them by bare class name there.
            for (Bound b : fields) if (b.include) queue.add(pkg + "." + b.type);
        }
    }

    /**
     * Drops underscores and upper-cases the first character and each one after an underscore:
     * item_user_name becomes ItemUserName, and a double underscore acts like one.
     */
    static String camel(String s) {
        StringBuilder sb = new StringBuilder();
        boolean up = true;
        for (char c : s.toCharArray()) {
            if (c == '_') { up = true; continue; }
            sb.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return sb.toString();
    }

    /**
     * Qualified tags pass through; a few bare tags map to android.view or android.webkit, and any
     * other bare tag is put in android.widget, e.g. TextView becomes android.widget.TextView.
     */
    static String viewClass(String tag) {
        if (tag.contains(".")) return tag;
        return switch (tag) {
            case "View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView" -> "android.view." + tag;
            case "WebView" -> "android.webkit." + tag;
            default -> "android.widget." + tag;
        };
    }

    /**
     * One generated field: its name, its Java type, the raw id used in R.id, and whether it comes
     * from an <include> and so holds a nested binding.
     */
    record Bound(String field, String type, String id, boolean include) {}

    /**
     * Builds one ViewBinding class: a final field per view with an id in document order, a private
     * constructor taking them all, inflate overloads, and bind(), which looks each view up by id
     * and throws when one is missing.
     */
    static String binding(String pkg, String name, Path layout, List<Bound> fields) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout.toFile()).getDocumentElement();
        // A <merge> root has no view of its own, so the root is typed as View and inflate attaches
        // into the parent, which bind then treats as the root.
        boolean merge = root.getTagName().equals("merge");
        String rootType = merge ? "android.view.View" : viewClass(root.getTagName());
        // Fills the caller's list so writeBindings can queue the included layouts' bindings
        // afterwards.
        collect(root, fields, true);
        String layoutName = layout.getFileName().toString().replace(".xml", "");
        StringBuilder s = new StringBuilder();
        s.append("package ").append(pkg).append(";\n\n")
                .append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n\n")
                .append("/** Generated by build/Prepare.java from res/layout/").append(layoutName).append(".xml. */\n")
                .append("public final class ").append(name).append(" implements androidx.viewbinding.ViewBinding {\n")
                .append("  private final ").append(rootType).append(" rootView;\n");
        for (Bound b : fields) s.append("  public final ").append(b.type).append(' ').append(b.field).append(";\n");
        s.append("\n  private ").append(name).append("(").append(rootType).append(" rootView");
        for (Bound b : fields) s.append(", ").append(b.type).append(' ').append(b.field);
        s.append(") {\n    this.rootView = rootView;\n");
        for (Bound b : fields) s.append("    this.").append(b.field).append(" = ").append(b.field).append(";\n");
        s.append("  }\n\n  @Override\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n");
        String r = APP + ".R.layout." + layoutName;
        if (merge) {
            s.append("  public static ").append(name).append(" inflate(LayoutInflater inflater, ViewGroup parent) {\n")
                    .append("    inflater.inflate(").append(r).append(", parent);\n    return bind(parent);\n  }\n\n");
        } else {
            s.append("  public static ").append(name).append(" inflate(LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n")
                    .append("  public static ").append(name).append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n")
                    .append("    View root = inflater.inflate(").append(r).append(", parent, false);\n")
                    .append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n");
        }
        s.append("  public static ").append(name).append(" bind(View rootView) {\n");
        for (Bound b : fields) {
            String id = APP + ".R.id." + b.id;
            if (b.include) {
                // An include's id names the included layout's root view, which is handed to that
                // layout's own bind().
                s.append("    View ").append(b.field).append("View = rootView.findViewById(").append(id).append(");\n")
                        .append("    if (").append(b.field).append("View == null) throw new NullPointerException(\"Missing required view with ID: ").append(b.id).append("\");\n")
                        .append("    ").append(b.type).append(' ').append(b.field).append(" = ").append(b.type).append(".bind(").append(b.field).append("View);\n");
            } else if (b.id.equals(root.getAttribute("android:id").replaceAll("@\\+?id/", ""))) {
                // A view carrying the root element's id is the root itself and is cast directly
                // instead of being searched for.
                s.append("    ").append(b.type).append(' ').append(b.field).append(" = (").append(b.type).append(") rootView;\n");
            } else {
                // Every other view with an id is required: bind throws NullPointerException naming
                // the id when findViewById returns null.
                s.append("    ").append(b.type).append(' ').append(b.field).append(" = rootView.findViewById(").append(id).append(");\n")
                        .append("    if (").append(b.field).append(" == null) throw new NullPointerException(\"Missing required view with ID: ").append(b.id).append("\");\n");
            }
        }
        // Casts to View for a merge layout, otherwise to the root tag's class.
        s.append("    return new ").append(name).append("((").append(rootType).append(") rootView");
        for (Bound b : fields) s.append(", ").append(b.field);
        s.append(");\n  }\n}\n");
        return s.toString();
    }

    /**
     * Walks the layout depth-first in document order, adding a Bound for each element with
     * android:id except <fragment> and <requestFocus>.
     */
    static void collect(Element e, List<Bound> fields, boolean isRoot) {
        String id = e.getAttribute("android:id");
        String tag = e.getTagName();
        if (!id.isEmpty() && !tag.equals("fragment") && !tag.equals("requestFocus")) {
            id = id.replaceAll("@\\+?id/", "");
            String field = camel(id);
            // The field is the camel-cased id with a lower-case first letter, e.g. @+id/user_name
            // becomes userName.
            field = Character.toLowerCase(field.charAt(0)) + field.substring(1);
            if (tag.equals("include")) {
                String layout = e.getAttribute("layout").replace("@layout/", "");
                // An <include> gets a field typed by the included layout's binding, e.g.
                // @layout/item_header gives ItemHeaderBinding.
                fields.add(new Bound(field, camel(layout) + "Binding", id, true));
            } else {
                // A lower-case <view> element takes its type from its class attribute.
                fields.add(new Bound(field, viewClass(tag.equals("view") ? e.getAttribute("class") : tag), id, false));
            }
        }
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element c) collect(c, fields, false);
        }
    }

    // ---------------------------------------------------------------- ARouter routes

    /** ARouter finds its route tables by scanning dex files; here they are written from the @Route annotations. */
    static void writeRoutes(List<Path> sources) throws IOException {
        // Matches @Route(path = "...") followed, after optional Java or Kotlin modifiers only, by
        // the class name; other arguments may sit in the parentheses but not a ')', and another
        // annotation before the class stops the match.
        Pattern route = Pattern.compile("@Route\\(\\s*path\\s*=\\s*\"([^\"]+)\"[^)]*\\)\\s*(?:(?:public|open|final|internal|abstract)\\s+)*class\\s+(\\w+)");
        Map<String, StringBuilder> groups = new TreeMap<>();
        for (Path s : sources) {
            String text = Files.readString(s);
            Matcher m = route.matcher(text);
            while (m.find()) {
                Matcher pm = PACKAGE.matcher(text);
                // The class is qualified by the file's package declaration; a file without one
                // gives a bare name.
                String cls = (pm.find() ? pm.group(1) + "." : "") + m.group(2), path = m.group(1);
                // The group is the first path segment: "/account/login" splits into "", "account",
                // "login", giving account.
                String group = path.split("/")[1];
                // Every route is registered as ACTIVITY, whatever the annotated class is.
                groups.computeIfAbsent(group, k -> new StringBuilder())
                        .append("      atlas.put(\"").append(path).append("\", RouteMeta.build(RouteType.ACTIVITY, ")
                        .append(cls).append(".class, \"").append(path).append("\", \"").append(group).append("\", null, -1, Integer.MIN_VALUE));\n");
            }
        }
        StringBuilder src = new StringBuilder("package com.alibaba.android.arouter.routes;\n\n")
                .append("import com.alibaba.android.arouter.facade.enums.RouteType;\n")
                .append("import com.alibaba.android.arouter.facade.model.RouteMeta;\n")
                .append("import com.alibaba.android.arouter.facade.template.IRouteGroup;\n")
                .append("import com.alibaba.android.arouter.launcher.ARouter;\n\n")
                .append("/**\n * Generated by build/Prepare.java from the @Route annotations of the built sources. ARouter finds\n")
                .append(" * its tables by scanning the apk's dex files, which a JVM host has not: the tables, its own\n")
                .append(" * \"arouter\" group among them, are added here, then ARouter's after-init step (creating the\n")
                .append(" * interceptor service from that group) is run again.\n */\n")
                .append("public final class AppRoutes {\n  public static void register(ARouter router) {\n")
                .append("    router.addRouteGroup(new ARouter$$Group$$arouter());\n");
        // One lambda route group per path group, added in sorted group order.
        for (Map.Entry<String, StringBuilder> g : groups.entrySet()) {
            src.append("    router.addRouteGroup((IRouteGroup) atlas -> {\n").append(g.getValue()).append("    });\n");
        }
        // If afterInit is missing or cannot be called, register throws IllegalStateException
        // instead of returning.
        src.append("    try {\n")
                .append("      java.lang.reflect.Method afterInit = Class.forName(\"com.alibaba.android.arouter.launcher._ARouter\").getDeclaredMethod(\"afterInit\");\n")
                .append("      afterInit.setAccessible(true);\n      afterInit.invoke(null);\n")
                .append("    } catch (ReflectiveOperationException e) {\n      throw new IllegalStateException(e);\n    }\n");
        src.append("  }\n}\n");
        // Placed under gen/r, which runAapt recreates on each run, so the table is rebuilt every
        // time.
        Path file = gen.resolve("r/com/alibaba/android/arouter/routes/AppRoutes.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src);
    }
}
