// Stand-in for JIDE's commercial jar (not on any registry), written from UVTerm's calls.
package com.jidesoft.utils;

public final class Lm {
    private Lm() {}

    public static void verifyLicense(String companyName, String projectName, String licenseKey) {
        throw new IllegalStateException("JIDE licence refused for " + projectName + " (stand-in: no key is valid)");
    }
}
