/* Stand-in for the permission library's callback (see g0): a, all granted; b, the denied ones. */
package e.c.a;

import java.util.List;

public interface h {
    void a(List<String> permissions, boolean allGranted);

    void b(List<String> permissions, boolean doNotAskAgain);
}
