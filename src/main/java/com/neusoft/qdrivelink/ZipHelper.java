/*
 * Packs a file or directory tree into a zip archive and unpacks an archive into the directory that
 * holds it. zip resolves the output directory and archive name, then hands the source to addEntry,
 * which sends directories to addDirectory and regular files to addFile. addDirectory recurses with
 * the directory name added to the entry prefix, and addFile copies bytes into a new entry. unzip
 * is static: it reads entries one after another, skips any that resolve outside the target
 * directory and writes each file through writeEntry. Failures are rethrown wrapped in
 * RuntimeException, and streams are closed through closeQuietly in finally blocks.
 */
package com.neusoft.qdrivelink;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip打包与解压缩辅助类
 *
 */
public class ZipHelper {
  // 压缩包输出目录
  private String outputDir = null;

  // 压缩包文件名称
  private String zipFileName = null;

  /**
   * 构造方法
   *
   * @param outputDir 压缩包输出路径
   * @param zipFileName 压缩包名称
   * @param needCreateDirs 是否需要创建目录，若true则表示需要创建
   */
  public ZipHelper(String outputDir, String zipFileName, boolean needCreateDirs) {
    // 校验是否已经存在指定的输出目录，若不存在则进行创建
    if (outputDir != null && !("".equals(outputDir))) {
      // Directories are created only for a non-empty path with needCreateDirs true; the mkdirs
      // result is not checked, so a failure shows up later when zip opens the output file.
      File outDir = new File(outputDir);
      if (!outDir.exists() && needCreateDirs) {
        outDir.mkdirs();
      }
    }
    this.outputDir = outputDir;
    this.zipFileName = zipFileName;
  }

  /**
   * 添加压缩包结点信息
   *
   * @param file 要压缩的文件
   * @param zipOutputStream 压缩输出流
   * @param parentEntryName 父结点名称，如：/META-INFO/
   */
  private void addEntry(File file, ZipOutputStream zipOutputStream, String parentEntryName) {
    if (file.isDirectory()) {
      System.out.println("压缩目录：" + file.getName());
      // Directories add no entry of their own, only entries for their contents, so an empty
      // directory leaves nothing in the archive.
      addDirectory(file, zipOutputStream, parentEntryName);
    } else {
      System.out.println("压缩文件：" + file.getName());
      addFile(file, zipOutputStream, parentEntryName);
    }
  }

  /**
   * 添加目录
   *
   * @param dir 目录对象
   * @param zipOutputStream 压缩输出流
   * @param parentEntryName 父结点名称，如：/META-INFO/
   */
  private void addDirectory(File dir, ZipOutputStream zipOutputStream, String parentEntryName) {
    if (!dir.exists()) {
      return;
    }

    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++) {
      // The prefix grows one level per directory: zipping Log that holds sub/a.txt yields the
      // entry Log/sub/a.txt.
      addEntry(files[i], zipOutputStream, parentEntryName + dir.getName() + "/");
    }
  }

  /**
   * 添加文件
   *
   * @param file 文件对象
   * @param zipOutputStream 压缩输出流
   * @param parentEntryName 父结点名称，如：/META-INFO/
   */
  private void addFile(File file, ZipOutputStream zipOutputStream, String parentEntryName) {
    if (!file.exists()) {
      return;
    }

    BufferedInputStream bufferedInputStream = null;
    try {
      // 打开输入流
      bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

      // 设置Entry节点信息
      String entryName = new String((parentEntryName + file.getName()).getBytes(), "UTF-8");
      // The name is encoded with the default charset and decoded as UTF-8, which leaves it
      // unchanged where the default is UTF-8, as on Android; putNextEntry also closes the previous
      // entry, so no closeEntry call is needed between files.
      zipOutputStream.putNextEntry(new ZipEntry(entryName));

      // 读取数据
      int length = 0;
      int byteLength = 1024;
      byte[] bytes = new byte[byteLength];
      // Copies in 1024-byte chunks and writes only the count read, so a 2500-byte file goes out as
      // 1024, 1024 and 452 bytes.
      while ((length = bufferedInputStream.read(bytes, 0, byteLength)) != -1) {
        zipOutputStream.write(bytes, 0, length);
      }

      // 关闭输入流
      bufferedInputStream.close();
    } catch (Exception e) {
      // Wrapped as unchecked so it passes up through the recursion. zip() rethrows it
      // and stops at the first file that fails.
      throw new RuntimeException(e);
    } finally {
      // Runs after the explicit close as well; closing an already closed stream has no effect, and
      // the null check covers a failed open.
      closeQuietly(bufferedInputStream);
    }
  }

  /**
   * Swallows IOException from close so that cleanup in a finally block cannot replace an exception
   * already being thrown.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ignored) {
      }
    }
  }


  /**
   * 根据压缩文件路径对目标文件进行解压缩。文件路径的父路径作为解压目录
   *
   * @param zipFile 压缩文件路径
   */
  public static void unzip(File zipFile) {
    if (!zipFile.exists()) {
      throw new RuntimeException("解压缩路径文件不存在：" + zipFile.getAbsolutePath());
    }

    FileInputStream fileInputStream = null;
    try {
      // 待解压缩的目标文件
      fileInputStream = new FileInputStream(zipFile);
      CheckedInputStream checkedInputStream =
          new CheckedInputStream(fileInputStream, new CRC32());

      // 解压缩文件
      ZipInputStream zipInputStream = new ZipInputStream(checkedInputStream);
      // Extracts beside the archive: for a file at /sdcard/x/a.zip, entries land under /sdcard/x.
      extractEntries(zipInputStream, zipFile.getParent());
      zipInputStream.close();
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      closeQuietly(fileInputStream);
    }
  }

  /**
   * 对Entry压缩包节点进行循环解压
   *
   * @param zipInputStream 压缩包输入流
   * @param parentDir 父文件路径
   * @throws Exception
   */
  private static void extractEntries(ZipInputStream zipInputStream, String parentDir)
      throws Exception {
    while (true) {
      ZipEntry zipEntry = zipInputStream.getNextEntry();

      if (zipEntry == null) {
        break;
      }

      String zipEntryName = zipEntry.getName();
      File zipSubFileOut = new File(parentDir + "//" + zipEntryName);

      // 跳过指向解压目录之外的节点
      String targetDir = new File(parentDir + "//").getCanonicalPath();
      // The trailing separator stops a sibling such as /out2 from passing a prefix test against
      // /out, while an entry named ../a.txt canonicalizes above parentDir and is skipped.
      if (!targetDir.endsWith(File.separator)) {
        targetDir += File.separator;
      }
      if (!zipSubFileOut.getCanonicalPath().startsWith(targetDir)) {
        zipInputStream.closeEntry();
        continue;
      }

      if (zipEntry.isDirectory()) {
        zipSubFileOut.mkdirs();
        zipInputStream.closeEntry();
        continue;
      }

      // Parents are created here because a file entry may appear without, or before, an entry for
      // its directory.
      zipSubFileOut.getParentFile().mkdirs();

      // 写数据
      writeEntry(zipInputStream, zipSubFileOut);

      System.out.println("解压缩文件：" + zipEntryName);

      zipInputStream.closeEntry();
    }
  }

  /**
   * 写Entry节点数据
   *
   * @param zipInputStream 压缩包输入流
   * @param zipSubFileOut 压缩包输出到的文件
   */
  private static void writeEntry(ZipInputStream zipInputStream, File zipSubFileOut) {
    BufferedOutputStream bufferedOutputStream = null;
    try {
      bufferedOutputStream =
          new BufferedOutputStream(new FileOutputStream(zipSubFileOut));

      // 写数据
      int offset = 0;
      int length = 1024;
      byte[] data = new byte[length];

      // Reads only to the end of the current entry, where read returns -1; the ZipInputStream
      // itself stays open for the next entry.
      while ((offset = zipInputStream.read(data, 0, length)) != -1) {
        bufferedOutputStream.write(data, 0, offset);
      }

      bufferedOutputStream.close();
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      closeQuietly(bufferedOutputStream);
    }
  }

  /**
   * 将目标文件或目标目录打包成zip文件
   *
   * @param srcFile 需要压缩的目标文件或目标目录
   */
  public void zip(File srcFile) {
    if (!srcFile.exists()) {
      throw new RuntimeException("压缩路径文件或文件夹不存在：" + srcFile.getAbsolutePath());
    }

    // 如果压缩包输出目录未设置，则使用源文件的父路径作为输出目录
    outputDir = (outputDir != null && !("".equals(outputDir))) ? outputDir : srcFile.getParent();

    // 如果打包文件名称未设置，则使用源文件名称（去掉扩展名），再追加 .zip
    zipFileName =
        (zipFileName != null && !("".equals(zipFileName))) ? zipFileName : srcFile.getName().split(
            "[.]")[0];
    // With no name given, the text before the first dot is used, so a source named app.log.txt
    // produces app.zip and a directory named Log produces Log.zip.
    zipFileName += ".zip";

    ZipOutputStream zipOutputStream;
    FileOutputStream fileOutputStream = null;
    try {
      // 压缩包输出路径
      fileOutputStream =
          new FileOutputStream(outputDir + "//" + zipFileName);
      CheckedOutputStream checkedOutputStream =
          new CheckedOutputStream(fileOutputStream, new CRC32());
      // The archive is complete only after zipOutputStream.close() writes its end records; when an
      // exception skips that, the finally block closes only the file stream.
      zipOutputStream = new ZipOutputStream(checkedOutputStream);

      // 递归添加目录、文件信息到这压缩流中
      addEntry(srcFile, zipOutputStream, "");

      // 关闭压缩流
      zipOutputStream.close();
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      closeQuietly(fileOutputStream);
    }
  }
}
