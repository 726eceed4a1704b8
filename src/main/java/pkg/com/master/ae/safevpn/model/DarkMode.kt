package pkg.com.master.ae.safevpn.model

/**
 * Dark mode.
 *
 * - [Auto] — automatic.
 * - [ForceLight] — always light.
 * - [ForceDark] — always dark.
 */
enum class DarkMode {
    /**
     * Declaration order sets ordinal(), so reordering changes each constant's ordinal.
     */
    Auto,
    ForceLight,
    ForceDark,
}
