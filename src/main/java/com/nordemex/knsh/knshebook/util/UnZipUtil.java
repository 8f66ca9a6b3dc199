/*
 * Extracts every entry of a ZIP archive, with entry names read as UTF-8 through Apache Commons
 * Compress, into a target directory. The constructor stores both paths and creates the target
 * directory right away. unzip() then walks the entries and skips any whose resolved path falls
 * outside that directory. It creates folders for directory entries, and for file entries it makes
 * the parent folders and then copies the entry's bytes out in 1 KB chunks.
 */
package com.nordemex.knsh.knshebook.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class UnZipUtil
{
    private String zipFile;
    private String targetDir;

    public UnZipUtil(String zipFile, String targetDir)
    {
        this.zipFile = zipFile;
        this.targetDir = targetDir;
        // An empty suffix makes dirChecker act on targetDir itself, so the destination exists
        // before any extraction.
        dirChecker("");
    }

    public void unzip() throws IOException
    {
        ZipFile zipArchive = new ZipFile(this.zipFile, "UTF-8");
        Enumeration<?> enumeration = zipArchive.getEntries();
        // The trailing separator keeps the prefix test exact: with root "/out/", a sibling such as
        // "/out2/x" does not match, though "/out2" would pass a bare startsWith("/out").
        String targetRoot = new File(this.targetDir).getCanonicalPath() + File.separator;
        while(enumeration.hasMoreElements())
        {
            ZipArchiveEntry entry = (ZipArchiveEntry) enumeration.nextElement();

            // Gets the entry name
            String name = entry.getName();

            // Gets the path of the entry
            String pathName = this.targetDir + "/" + name;

            // Skip entries that would land outside the target directory
            if(!new File(pathName).getCanonicalPath().startsWith(targetRoot))
            {
                // For example, the entry name "../x.txt" resolves to the parent of the target,
                // fails the prefix test and is skipped without any error.
                continue;
            }

            // Here we decide if the entry is folder or a file
            if(entry.isDirectory())
            {
                // Debug
                System.out.println("正在建立解壓路徑 - " + name);

                // Declare the path as File and create the sub-folder
                File folder = new File(pathName);
                if(!folder.exists())
                {
                    folder.mkdirs();
                }
            }
            else
            {
                // Debug
                System.out.println("正在建立解壓文件 - " + name);

                // Check if directory exists
                String folderName = pathName.substring(0, pathName.lastIndexOf("/"));
                // pathName always contains the "/" added above, so lastIndexOf never returns -1;
                // "out/a/b.txt" gives "out/a". Parents are made here so a file still extracts when
                // the archive has no separate entry for its folder.
                File actualFolder = new File(folderName);
                if(!actualFolder.exists())
                {
                    actualFolder.mkdirs();
                }

                // Start extract
                try(BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(this.targetDir + "/" + name));
                    BufferedInputStream input = new BufferedInputStream(zipArchive.getInputStream(entry)))
                {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // read returns how many bytes it filled, up to 1024, and only that many are
                    // written, so leftover bytes from an earlier pass never reach the file.
                    while((len = input.read(buffer)) != -1)
                    {
                        output.write(buffer, 0, len);
                    }
                }
            }
        }
        zipArchive.close();
    }

    private static ZipArchiveInputStream getZipFile(File file) throws Exception
    {
        return new ZipArchiveInputStream(new BufferedInputStream(new FileInputStream(file)));
    }

    /**
     * dir is joined to targetDir with no separator, and mkdirs also creates any missing parent
     * folders.
     */
    private void dirChecker(String dir)
    {
        File file = new File(this.targetDir + dir);
        if(!file.isDirectory())
        {
            file.mkdirs();
        }
    }
}
