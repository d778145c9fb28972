/*
 * Rewrites, in place, each .class file under the folder named by the first argument, swapping any
 * class name that starts with a listed old prefix for its new prefix. main first collects every
 * matching path, then runs each file through an ASM reader, a ClassRemapper using the prefix
 * table, and a writer, and saves the bytes over the same file.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A small Jetifier, run by build-android.sh: SmartRefreshLayout's classes name the old support
 * library (its docs ask for Android's Jetifier), so the class files in the given folder get the
 * AndroidX names of those classes instead.
 */
public class Jetify {

    /**
     * The loop takes the first matching prefix, so exact class entries such as ViewPager must come
     * before the wider package entry, or ViewPager would become androidx/core/view/ViewPager.
     */
    private static final String[][] NAMES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/widget/", "androidx/core/widget/"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/design/widget/", "com/google/android/material/appbar/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] pair : NAMES) {
                    if (name.startsWith(pair[0])) {
                        // For example, "android/support/v4/view/ViewCompat" hits the third pair
                        // and becomes "androidx/core/view/ViewCompat".
                        return pair[1] + name.substring(pair[0].length());
                    }
                }
                // Names that match no prefix are returned unchanged.
                return name;
            }
        };
        List<Path> classes;
        // With no argument, args[0] throws ArrayIndexOutOfBoundsException before any file is
        // touched.
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classes) {
            // Flags 0 recompute nothing; the remapper renames types inside frames as they pass
            // through.
            ClassWriter writer = new ClassWriter(0);
            new ClassReader(Files.readAllBytes(file)).accept(new ClassRemapper(writer, remapper), 0);
            // Files already rewritten stay changed if a later file fails.
            Files.write(file, writer.toByteArray());
        }
    }
}
