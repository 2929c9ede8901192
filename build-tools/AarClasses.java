/*
 * Extracts the entries of the classes.jar nested inside each .aar in the input directory into the
 * output directory, and overwrites files that are already there. If the input directory is
 * missing, the run ends without output. An .aar without a classes.jar is passed over.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.*;
import java.util.zip.*;

/** Copies the contents of classes.jar of every *.aar in args[0] into the directory args[1]. */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]);
        // Made absolute and normalized so that the startsWith check below compares paths in the
        // same form.
        Path out = Paths.get(args[1]).toAbsolutePath().normalize();
        if (!Files.isDirectory(in)) return;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(in, "*.aar")) {
            for (Path aar : ds) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    ZipEntry classesJar = zip.getEntry("classes.jar");
                    if (classesJar == null) continue;
                    try (InputStream raw = zip.getInputStream(classesJar);
                         ZipInputStream jar = new ZipInputStream(raw)) {
                        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                            String name = e.getName();
                            // Directory entries need no copy because each file's parent folders
                            // are created below; the jar's own manifest is never copied.
                            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF")) continue;
                            Path target = out.resolve(name).normalize();
                            // An entry name such as ../x that normalizes to a path outside out is
                            // skipped.
                            if (!target.startsWith(out)) continue;
                            Files.createDirectories(target.getParent());
                            // Files.copy reads only the current entry, because the ZipInputStream
                            // stops at the entry's end. If a later .aar has an entry with the same
                            // name, it replaces the earlier file.
                            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }
}
