// Stand-in for an obfuscated permission callback (name kept as written).
package e.i.a;

import java.util.List;

public interface h_2 {
    /** Some or all permissions granted; all = every requested one. */
    void b(List<String> granted, boolean all);

    /** Some permissions denied; never = denied for good (no rationale is shown any more). */
    void a(List<String> denied, boolean never);
}
