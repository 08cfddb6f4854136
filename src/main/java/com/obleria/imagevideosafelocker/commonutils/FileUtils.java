package com.obleria.imagevideosafelocker.commonutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Moves src to dst, making dst's folders first. A rename is tried first; across storages the
     * file is copied and the source deleted.
     */
    public void moveFile(String src, String dst) throws IOException {
        File source = new File(src);
        File target = new File(dst);
        target.getParentFile().mkdirs();
        if (source.renameTo(target)) {
            return;
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        source.delete();
    }

    /** The same move, used for the files found loose in .GalleryLocker. */
    public void moveFileOld(String src, String dst) throws IOException {
        moveFile(src, dst);
    }
}
