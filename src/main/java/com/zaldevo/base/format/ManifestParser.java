/*
 * Turns a downloaded course manifest into a flat list of Presentation objects and caches that list
 * as a local XML file. loadPresentations downloads the manifest, getResourceDirs maps its
 * organization items to resource folders, and parsePresentation adds one chapter per folder,
 * followed by that chapter's slides. cacheCourseware downloads each chapter's video and the slide
 * thumbnails, then hands the list to writeManifest, and readManifest rebuilds the same flat list
 * from that file. Order matters: each slide follows its chapter, and writeManifest nests every
 * section under the most recent chapter.
 */
package com.zaldevo.base.format;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import com.zaldevo.base.model.Presentation;

public class ManifestParser {
  /** 缓存课件的本地清单（writeManifest 的格式），在课件的缓存文件夹中 */
  public static final String LOCAL_MANIFEST = "courseware.xml";

  /**
   * Returns the first direct child named targetName, or null when either argument is null or no
   * child matches; the do-while exits with null once the iterator runs out.
   */
  public static Element findChild(String targetName, Element parent) {
    if (targetName != null && parent != null) {
      Iterator elementIt = parent.elements().iterator();
      Element e;
      do {
        if (!elementIt.hasNext()) {
          return null;
        }

        e = (Element) elementIt.next();
      } while (!(targetName.equals(e.getName())));
      return e;
    }

    return null;
  }

  /** 创建不加载外部实体的 SAXReader */
  private static SAXReader createReader() {
    SAXReader reader = new SAXReader();
    reader.setEntityResolver(new EntityResolver() {
      @Override
      public InputSource resolveEntity(String publicId, String systemId) {
        // Every DTD or external entity reference resolves to empty content, so a document that
        // declares one parses without fetching it.
        return new InputSource(new StringReader(""));
      }
    });
    return reader;
  }

  public static List<String> getResourceDirs(String manifestPath) {
    SAXReader reader = createReader();
    Document m = null;
    try {
      m = reader.read(new File(manifestPath));
    } catch (DocumentException e1) {
      // A missing or malformed manifest is rethrown as an unchecked IllegalStateException.
      throw new IllegalStateException(e1);
    }

    Element root = m.getRootElement();
    Element organization =
        findChild("organization", findChild("organizations", root));
    List<String> organizationIds = new ArrayList<String>();
    // Each item's identifierref is collected in document order, and that order fixes the order of
    // the returned folders.
    for (Element item : (List<Element>) organization.elements()) {
      if (item.getName().equals("item")) {
        String refId = item.attribute("identifierref").getText();
        organizationIds.add(refId);
      }
    }

    List<Element> resources = findChild("resources", root).elements();
    Map<String, String> presentationDirs = new HashMap<String, String>();
    for (Element resource : resources) {
      if (resource.getName().equals("resource")) {
        String id = resource.attribute("identifier").getText();
        String href = resource.attribute("href").getText();
        // href "c1/index.html" gives "c1/" + "/JalnorioFlash/Data/" = "c1//JalnorioFlash/Data/". An href
        // with no "/" gives "/JalnorioFlash/Data/".
        String dir =
            href.substring(0, href.indexOf("/") + 1) + "/JalnorioFlash/Data/";
        presentationDirs.put(id, dir);
      }
    }

    List<String> result = new ArrayList<String>();

    for (String organizationId : organizationIds) {
      // Items whose id matches no resource get null here and are skipped.
      String dir = presentationDirs.get(organizationId);
      if (!TextUtils.isEmpty(dir))
        result.add(dir);
    }

    return result;
  }

  public static void parsePresentation(String basePath, String xmlPath,
      String baseName, List<Presentation> list) {
    SAXReader reader = createReader();
    Document document = null;
    try {
      document = reader.read(new File(xmlPath));
    } catch (DocumentException e1) {
      throw new IllegalStateException(e1);
    }

    Element root = document.getRootElement();
    // basePath "42/" and baseName "c1" give "42/c1/JalnorioFlash/". Video, screen and thumbnail paths
    // are relative to it.
    String baseDir = basePath + baseName + "/JalnorioFlash/";
    Element propertiesElement = findChild("properties", root);
    Presentation presentation = new Presentation();
    presentation.setChapter(true);
    String videoUrl = getChildText("video", propertiesElement);
    presentation.setVideoUrl(baseDir + videoUrl);
    String screenUrl = getChildText("screen", propertiesElement);
    presentation.setScreenUrl(baseDir + screenUrl);
    String title = getChildText("presentationtitle", propertiesElement);
    presentation.setTitle(title);
    // The chapter takes id baseName + "0" and slides continue from 1, so baseName "c1" yields
    // "c10", "c11", "c12", and the tenth slide becomes "c110".
    String id = baseName + "0";
    presentation.setId(id);
    presentation.setStatus(0);
    list.add(presentation);


    int position = 1;
    Element slidesElement = findChild("slides", root);

    int totalTime = 0;
    for (Element slideElement : (List<Element>) slidesElement.elements()) {
      if (slideElement.getName().equals("slide")) {
        Presentation child = new Presentation();
        child.setChapter(false);
        title = getChildText("title", slideElement);
        child.setTitle(title);
        id = baseName + (position++);
        child.setId(id);
        child.setParent(presentation);
        String time = getChildText("time", slideElement);
        // A missing time element gives null, which parseTimeToMillis turns into 0.
        int timeInMillis = FileUtils.parseTimeToMillis(time);
        child.setTime(timeInMillis);
        child.setStrTime(time);
        child.setStrTime(time);
        String thumbImage = getChildText("slideimage", slideElement);
        // Without a slideimage, no thumbnail is set on the slide.
        if (!TextUtils.isEmpty(thumbImage))
          child.setThumbImage(baseDir + thumbImage);
        child.setStatus(0);
        totalTime += child.getTime();
        list.add(child);
      }
    }

    // The chapter's time is the sum of its slides' times in milliseconds, which is known only
    // after the loop.
    presentation.setTime(totalTime);


  }

  private static String getChildText(String targetName, Element parent) {
    Element child = null;
    String text = null;
    try {
      child = findChild(targetName, parent);
      // A missing child makes getText throw; the exception is printed and null is returned.
      text = child.getText();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return text;
  }

  public static void writeManifest(String filePath, List<Presentation> list,
      InputStream inputStream) {

    // The incoming stream is first copied to filePath; it supplies the root element that the
    // chapters are appended to.
    File target = new File(filePath);
    // Calling mkdirs and then delete leaves the parent folders in place and clears any folder or
    // file at the target path.
    target.mkdirs();
    if (target.exists()) {
      target.delete();
    }
    try {
      byte[] buffer = new byte[1024];
      int len;
      OutputStream os = new FileOutputStream(target);
      while ((len = inputStream.read(buffer)) != -1) {
        os.write(buffer, 0, len);
      }
      os.close();
      inputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      SAXReader reader = createReader();
      Document document = reader.read(new File(filePath));
      Element dataRoot = document.getRootElement();
      Element parent = null;
      Element child = null;
      // The list must begin with a chapter. Each section is added to the last chapter element
      // created, and with none yet parent is null and the write is abandoned in the catch below.
      for (Presentation presentation : list) {
        if (presentation.isChapter()) {
          parent = dataRoot.addElement("chapter");
          parent.addAttribute("id", presentation.getId());
          parent.addAttribute("videoUrl", presentation.getVideoUrl());
          parent.addAttribute("screenUrl", presentation.getScreenUrl());
          parent.addAttribute("time", presentation.getTime() + "");
          parent.addAttribute("strTime", presentation.getStrTime());
          parent.addAttribute("title", presentation.getTitle());
        } else {
          child = parent.addElement("section");
          child.addAttribute("strTime",presentation.getStrTime());
          child.addAttribute("id", presentation.getId());
          // Sections store their chapter's video and screen addresses, not their own.
          child.addAttribute("videoUrl", presentation.getParent().getVideoUrl());
          child.addAttribute("screenUrl", presentation.getParent().getScreenUrl());
          child.addAttribute("time", presentation.getTime() + "");
          child.addAttribute("title", presentation.getTitle());
          // dom4j adds no attribute when the value is null; readManifest reads a missing
          // thumbImage back as null and a missing strTime as an empty string.
          child.addAttribute("thumbImage", presentation.getThumbImage());

        }
      }
      OutputFormat format = OutputFormat.createPrettyPrint();
      format.setEncoding("utf-8");
      // The file is rewritten in full with the original root plus the new elements.
      XMLWriter writer = new XMLWriter(new FileWriter(filePath), format);
      writer.write(document);
      writer.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  public static void readManifest(File filePath, List<Presentation> list) {
    try {
      SAXReader reader = createReader();
      Document document = reader.read(filePath);
      Element dataRoot = document.getRootElement();
      Presentation parent = null;
      Presentation child = null;
      // Every child of the root is read as a chapter and every child of a chapter as a section,
      // matching the layout that writeManifest produces.
      for (Element chapter : (List<Element>) dataRoot.elements()) {
        parent = new Presentation();
        // A missing required attribute or a non-numeric time throws, which ends reading with list
        // holding only the entries added so far.
        parent.setId(chapter.attribute("id").getText());
        parent.setTitle(chapter.attribute("title").getText());
        parent.setVideoUrl(chapter.attribute("videoUrl").getText());
        parent.setScreenUrl(chapter.attribute("screenUrl").getText());
        parent.setStrTime(chapter.attribute("strTime") == null ? "" : chapter
            .attribute("strTime").getText());
        parent.setTime(Integer.valueOf(chapter.attribute("time").getText()));
        parent.setChapter(true);
        parent.setStatus(0);
        list.add(parent);
        for (Element section : (List<Element>) chapter.elements()) {
          child = new Presentation();
          child.setId(section.attribute("id").getText());
          child.setTitle(section.attribute("title").getText());
          child.setThumbImage(section.attribute("thumbImage") == null ? null : section
              .attribute("thumbImage").getText());
          child.setVideoUrl(section.attribute("videoUrl").getText());
          child.setScreenUrl(section.attribute("screenUrl").getText());
          child.setStrTime(section.attribute("strTime") == null ? "" : section
              .attribute("strTime").getText());
          child.setTime(Integer.valueOf(section.attribute("time").getText()));
          // Sections point at the chapter Presentation created just above, as parsePresentation
          // does.
          child.setParent(parent);
          child.setStatus(0);

          list.add(child);
        }
      }
    } catch (Exception e3) {
      e3.printStackTrace();
    }

  }


  public static void loadPresentations(String courseId, List<Presentation> list) {
    // courseId is a URL prefix joined directly to "imsmanifest.xml", so it must end with a slash
    // for that name to start a new path segment; the manifest is saved under FileUtils.xmlDir.
    List<String> dirs =
        getResourceDirs(FileUtils.downloadFile(
            courseId + "imsmanifest" + ".xml", FileUtils.xmlDir));
    // courseId is also passed as basePath, so the chapter and slide addresses built by
    // parsePresentation are remote URLs.
    for (String dir : dirs) {
      // Folders that would resolve outside xmlDir, such as ones climbing out with "..", are
      // skipped before any download is written there.
      if (!isInsideDir(FileUtils.xmlDir, dir)) {
        continue;
      }
      // "c1//JalnorioFlash/Data/" becomes "c1", which is passed as baseName.
      parsePresentation(
          courseId,
          FileUtils.downloadFile(courseId + dir + "jalnorioPresentation" + ".xml",
              FileUtils.xmlDir + dir), dir.replace("/JalnorioFlash/Data/", "")
              .replace("/", ""), list);
    }
  }

  /**
   * 缓存课件：读出课件的演示文稿，把每章的视频和幻灯片图片下载到 dir 下该章的文件夹，再把指向这些本地文件的章和幻灯片写入
   * dir 中的本地清单，离线时由 readManifest 读出
   */
  public static void cacheCourseware(String coursewareUrl, String dir) {
    List<Presentation> list = new ArrayList<Presentation>();
    loadPresentations(coursewareUrl, list);
    for (Presentation presentation : list) {
      if (presentation.isChapter()) {
        // Chapter videos go to dir plus the chapter id, and slide thumbnails go to their chapter's
        // folder; each address is replaced by the local path that downloadFile returns.
        presentation.setVideoUrl(FileUtils.downloadFile(presentation.getVideoUrl(), dir + presentation.getId() + "/"));
      } else if (presentation.getThumbImage() != null) {
        presentation.setThumbImage(FileUtils.downloadFile(presentation.getThumbImage(),
            dir + presentation.getParent().getId() + "/"));
      }
    }
    // "<courseware/>" seeds the root element, so the local manifest holds only the chapters and
    // sections that writeManifest appends.
    writeManifest(dir + LOCAL_MANIFEST, list, new ByteArrayInputStream("<courseware/>".getBytes()));
  }

  private static boolean isInsideDir(String baseDir, String subDir) {
    try {
      // Canonical paths resolve ".." and symbolic links. Example: base "/x/xml" and subDir "../y"
      // give "/x/y", which fails the check; appending the separator also keeps "/x/xml2" from
      // matching. An IOException counts as outside.
      String base = new File(baseDir).getCanonicalPath();
      String target = new File(baseDir, subDir).getCanonicalPath();
      return target.equals(base) || target.startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

}
