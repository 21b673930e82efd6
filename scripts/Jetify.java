/*
 * Copies a jar entry by entry into a new jar. Each class file goes through an ASM ClassRemapper,
 * so type names that start with a MAP prefix are rewritten; all other entries are copied byte for
 * byte. main builds a prefix-matching Remapper and runs each class through a ClassReader →
 * ClassRemapper → ClassWriter chain, writing the result under the same entry name.
 */
import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** What Android's Gradle build does with android.enableJetifier: rewrites a library built on the old support
 *  libraries (Album 2.1.3) to their AndroidX classes, which the app has. Only the classes such libraries use are
 *  mapped. Usage: java -cp asm.jar:asm-commons.jar Jetify.java in.jar out.jar */
public class Jetify {
  /**
   * Pairs of old and new internal-name prefixes, tried from top to bottom. A specific class must
   * come before any broader prefix that also matches it, as RecyclerView comes before
   * android/support/v7/widget/.
   */
  static final String[][] MAP = {
    {"android/arch/lifecycle/", "androidx/lifecycle/"},
    {"android/support/annotation/", "androidx/annotation/"},
    {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
    {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
    {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
    {"android/support/v4/content/FileProvider", "androidx/core/content/FileProvider"},
    {"android/support/v4/content/PermissionChecker", "androidx/core/content/PermissionChecker"},
    {"android/support/v4/graphics/drawable/DrawableCompat", "androidx/core/graphics/drawable/DrawableCompat"},
    {"android/support/v4/view/MotionEventCompat", "androidx/core/view/MotionEventCompat"},
    {"android/support/v4/view/", "androidx/viewpager/widget/"},
    {"android/support/v7/app/", "androidx/appcompat/app/"},
    {"android/support/v7/view/", "androidx/appcompat/view/"},
    {"android/support/v7/widget/CardView", "androidx/cardview/widget/CardView"},
    {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
    {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
    {"android/support/v7/widget/StaggeredGridLayoutManager", "androidx/recyclerview/widget/StaggeredGridLayoutManager"},
    {"android/support/v7/widget/", "androidx/appcompat/widget/"},
    {"android/support/design/widget/Snackbar", "com/google/android/material/snackbar/Snackbar"},
    {"android/support/design/widget/BottomSheetDialog", "com/google/android/material/bottomsheet/BottomSheetDialog"},
    {"android/support/design/R", "com/google/android/material/R"},
  };

  public static void main(String[] a) throws IOException {
    Remapper r = new Remapper() {
      @Override public String map(String n) {
        // The first match wins and the tail after the prefix is kept, so
        // android/support/v7/widget/RecyclerView$Adapter becomes
        // androidx/recyclerview/widget/RecyclerView$Adapter. Names with no match are returned
        // unchanged.
        for (String[] m : MAP) if (n.startsWith(m[0])) return m[1] + n.substring(m[0].length());
        return n;
      }
    };
    // Input and output paths come from the first two arguments; with fewer arguments this throws
    // ArrayIndexOutOfBoundsException.
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] b = in.readAllBytes();
        if (e.getName().endsWith(".class")) {
          // Flags 0 keep the existing max stack, locals and frames instead of recomputing them,
          // since renaming types does not change them.
          ClassWriter cw = new ClassWriter(0);
          new ClassReader(b).accept(new ClassRemapper(cw, r), 0);
          b = cw.toByteArray();
        }
        // The new entry carries only the name, so the source entry's time and other metadata are
        // not copied.
        out.putNextEntry(new ZipEntry(e.getName()));
        out.write(b);
        out.closeEntry();
      }
    }
  }
}
