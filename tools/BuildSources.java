import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/**
 * Grows the build file by file: copies src/main/java into the compiled source folder, less the
 * files named in not-yet-built.txt (one path under src/main/java a line, '#' comments). That list
 * only shrinks: a file leaves it when it compiles.
 * Run as a single-file program:  java tools/BuildSources.java SRC LIST OUT
 */
public class BuildSources {
    public static void main(String[] args) throws IOException {
        Path src = Paths.get(args[0]), out = Paths.get(args[2]);
        Set<String> left = new HashSet<>();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) left.add(line);
        }
        if (Files.exists(out)) {
            try (Stream<Path> s = Files.walk(out)) {
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
            }
        }
        int n = 0;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = src.relativize(p).toString().replace('\\', '/');
                if (left.remove(rel)) continue;
                Path to = out.resolve(rel);
                Files.createDirectories(to.getParent());
                Files.copy(p, to);
                n++;
            }
        }
        if (!left.isEmpty()) throw new IllegalStateException("not-yet-built.txt names missing files: " + left);
        System.out.println("BuildSources: " + n + " files in the build");
    }
}
