/*
 * Loads a manifest from the classpath when constructed and exposes its main attributes. Both
 * constructors read eagerly and wrap any IOException in UtilsException, so an instance always
 * holds a parsed manifest.
 */
package com.talvivex.solar.utils.manifest;

import com.talvivex.solar.utils.UtilsException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ManifestUtils {
    private static final String MANIFEST = "/META-INF/MANIFEST.MF";

    private Manifest manifest = new Manifest();

    public Manifest getManifest()
    {
        return manifest;
    }

    private Attributes attrs;

    public ManifestUtils(String fileName) {
        try {
            read(fileName);
        } catch (IOException e) {
            throw new UtilsException("ManifestUtils read error!", e);
        }
        attrs = manifest.getMainAttributes();
    }

    public ManifestUtils() {
        try {
            read(ManifestUtils.MANIFEST);
        } catch (IOException e) {
            throw new UtilsException("ManifestUtils read error!", e);
        }
        attrs = manifest.getMainAttributes();
    }

    private void read(String fileName) throws IOException {
        InputStream in = null;
        try {
            in = this.getClass().getResourceAsStream(fileName);
            if (in == null) {
                // A missing resource fails fast instead of leaving an empty manifest.
                throw new FileNotFoundException(fileName);
            }
            manifest.read(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public String getVersion() {
        return attrs.getValue("Manifest-Version");
    }

    public void setVersion(String value) {
        // The change is made in memory only; nothing is written back.
        attrs.putValue("Manifest-Version", value);
    }
}
