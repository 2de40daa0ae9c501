/*
 * Turns the library archives in target/aars into inputs for compiling and testing the app. main
 * first jetifies the main archives. It then routes each entry through unpack: classes go to a
 * classes directory, resources go to one folder per package, and assets go to one shared folder.
 * Only after target/classes has been filled does referencedRPackages scan it, to choose which
 * library packages get an R class from the single aapt run. The .done marker is the only state
 * kept between runs. When it is present, jetifying and unpacking are skipped, and main relinks
 * from the folders already on disk.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android build step that Maven runs before compiling (pom.xml, antrun): jetifies the libraries copied to
 * target/aars, unpacks their classes into target/classes (test-only ones into target/test-classes), links the
 * app's and the libraries' resources with Debian's aapt into target/resources.ap_ and R.java, and writes the
 * test_config.properties through which Robolectric finds them.
 * Usage: java -cp &lt;jetifier-processor&gt; tools/AndroidBuild.java &lt;framework-res.apk&gt;
 */
public class AndroidBuild {

    /**
     * Made absolute so the resource apk path written into test_config.properties is absolute, like
     * the manifest path beside it.
     */
    static final Path TARGET = Paths.get("target").toAbsolutePath();
    static final String APP_PACKAGE = "com.ixrabex.android";
    /** Its R ships with the sources (src/main/java/androidx/cardview/R.java), numbered by res/values/public.xml. */
    static final String OWN_R_PACKAGE = "androidx.cardview";

    public static void main(String[] args) throws Exception {
        Path aars = TARGET.resolve("aars");
        Path jetified = aars.resolve("jetified");
        Path classes = TARGET.resolve("classes");
        Path testClasses = TARGET.resolve("test-classes");
        Path libRes = TARGET.resolve("aar-res");
        Path assets = TARGET.resolve("assets");
        Map<String, Path> resDirs = new TreeMap<>();

        // The marker is written only after jetifying and every unpack succeed, so a failed run
        // redoes the whole step. Deleting the marker forces a redo too.
        if (!Files.exists(aars.resolve(".done"))) {
            Set<FileMapping> mappings = new HashSet<>();
            Files.createDirectories(jetified);
            for (Path p : list(aars.resolve("main"))) {
                mappings.add(new FileMapping(p.toFile(), jetified.resolve(p.getFileName()).toFile()));
            }
            Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null).transform2(mappings, true, false);
            // unpack only adds files, so library res and assets are wiped first. target/classes is
            // not cleared, so class files from earlier runs stay.
            deleteTree(libRes);
            deleteTree(assets);
            for (Path p : list(jetified)) {
                unpack(p, classes, libRes, assets);
            }
            // A test archive with the same file name as a main one is skipped because its classes
            // are already in target/classes. Test-only archives contribute classes alone, since
            // unpack gets null res and assets directories.
            Set<Path> main = list(aars.resolve("main")).stream().map(Path::getFileName).collect(Collectors.toSet());
            for (Path p : list(aars.resolve("test"))) {
                if (!main.contains(p.getFileName())) {
                    unpack(p, testClasses, null, null);
                }
            }
            Files.write(aars.resolve(".done"), new byte[0]);
        }

        // R classes only for the library packages whose bytecode reads its R
        Set<String> referenced = referencedRPackages(classes);
        List<String> extra = new ArrayList<>();
        // The app's own res comes first. Each library res folder is then appended as a further -S,
        // in the sorted package order that list returns.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", args[0],
                "-J", TARGET.resolve("generated-sources/r").toString(),
                "-F", TARGET.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        for (Path dir : list(libRes)) {
            String pkg = dir.getFileName().toString();
            command.add("-S");
            command.add(dir.resolve("res").toString());
            // referenced holds slash-separated names, so androidx.core is checked as
            // androidx/core. OWN_R_PACKAGE is excluded because its R is in the sources.
            // APP_PACKAGE is excluded because it is already the manifest's package.
            if (referenced.contains(pkg.replace('.', '/')) && !pkg.equals(OWN_R_PACKAGE) && !pkg.equals(APP_PACKAGE)) {
                extra.add(pkg);
            }
        }
        // Runs after the libraries were unpacked, so a project asset overwrites a library asset
        // with the same relative path.
        copyTree(Paths.get("src/main/assets"), assets);
        command.add("-A");
        command.add(assets.toString());
        if (!extra.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", extra));
        }
        // Emptied so that R.java files of packages no longer requested do not stay behind.
        deleteTree(TARGET.resolve("generated-sources/r"));
        Files.createDirectories(TARGET.resolve("generated-sources/r"));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // inheritIO sends aapt's messages to the build output. A nonzero exit stops the build
        // before the test config is written.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Placed under test-classes so the file is found on the test classpath at this resource
        // path.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath(),
                "android_resource_apk=" + TARGET.resolve("resources.ap_"),
                "android_custom_package=" + APP_PACKAGE));
    }

    /** Classes (and libs/*.jar) into classesDir; res to resDir/&lt;package&gt;/res, rewritten for aapt v1; assets merged. */
    static void unpack(Path archive, Path classesDir, Path resDir, Path assetsDir) throws IOException {
        // The whole archive is held in memory, so nested jars can be read straight from the
        // stream.
        byte[] bytes = Files.readAllBytes(archive);
        if (archive.toString().endsWith(".jar")) {
            extractJar(new ByteArrayInputStream(bytes), classesDir);
            return;
        }
        Map<String, byte[]> res = new TreeMap<>();
        String pkg = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // An aar holds its code as jars, which are expanded here rather than copied as
                // jars.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    extractJar(new ByteArrayInputStream(zip.readAllBytes()), classesDir);
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    // Without a package attribute, pkg stays null and the library's res is dropped
                    // below.
                    pkg = m.find() ? m.group(1) : null;
                } else if (name.startsWith("res/") && resDir != null) {
                    res.put(name, zip.readAllBytes());
                } else if (name.startsWith("assets/") && assetsDir != null) {
                    write(assetsDir.resolve(name.substring("assets/".length())), zip.readAllBytes());
                }
            }
        }
        // Assets were already written during the loop, so they are kept even when res is dropped
        // here.
        if (pkg == null || res.isEmpty()) {
            return;
        }
        for (Map.Entry<String, byte[]> e : res.entrySet()) {
            byte[] content = e.getValue();
            if (e.getKey().endsWith(".xml")) {
                // For example, <attr format="dimension" name="android:minWidth"/> becomes <attr
                // name="android:minWidth"/>, and <id name="x"/> becomes <item type="id"
                // name="x"/>.
                String xml = new String(content, StandardCharsets.UTF_8)
                        .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                if (e.getKey().contains("/layout")) {
                    // Only for paths under a layout folder: android:layout_below="@id/title"
                    // becomes "@+id/title", so the layout itself declares the id.
                    xml = xml.replace("=\"@id/", "=\"@+id/");
                }
                content = xml.getBytes(StandardCharsets.UTF_8);
            }
            // The key keeps its res/ prefix, giving aar-res/<pkg>/res/..., which is the dir/res
            // path that main passes to -S.
            write(resDir.resolve(pkg).resolve(e.getKey()), content);
        }
    }

    static void extractJar(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                // module-info and META-INF entries are skipped, except service descriptors under
                // META-INF/services.
                if (!e.isDirectory() && !name.endsWith("module-info.class")
                        && (!name.startsWith("META-INF/") || name.startsWith("META-INF/services/"))) {
                    write(dir.resolve(name), zip.readAllBytes());
                }
            }
        }
    }

    static Set<String> referencedRPackages(Path classes) throws IOException {
        Set<String> found = new HashSet<>();
        // Matches internal class names in class files with at least two lowercase segments. For
        // example, androidx/appcompat/R$styleable yields androidx/appcompat.
        Pattern r = Pattern.compile("([a-z][a-z0-9_]*(?:/[a-z][a-z0-9_]*)+)/R\\$");
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // ISO_8859_1 maps each byte to exactly one char, so no byte is lost or replaced,
                // and ASCII names match just as stored.
                Matcher m = r.matcher(new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1));
                while (m.find()) {
                    found.add(m.group(1));
                }
            }
        }
        return found;
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            // A missing folder, such as an absent aars/test, yields an empty list instead of an
            // error.
            return new ArrayList<>();
        }
        try (Stream<Path> s = Files.list(dir)) {
            // Names starting with a dot, such as .done, are skipped. Sorting makes archive and -S
            // order the same from run to run.
            return s.filter(p -> !p.getFileName().toString().startsWith(".")).sorted().collect(Collectors.toList());
        }
    }

    static void write(Path file, byte[] content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, content);
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                // The relative path is resolved as a string, and an existing file at the target is
                // overwritten.
                write(to.resolve(from.relativize(p).toString()), Files.readAllBytes(p));
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                // Reverse order puts children before their parent, so each directory is already
                // empty when it is deleted.
                for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }
}
