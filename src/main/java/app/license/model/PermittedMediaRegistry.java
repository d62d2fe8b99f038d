/*
 * Decides whether key media are permitted, using an XML settings resource that is read and parsed
 * once, guarded by initialized. isPermitted calls loadPermittedMedia, which keeps the parsed root
 * element in a public static field and records whether a type element marking all media exists.
 * Every caller shares these static fields. A missing resource, a parse failure or an absent root
 * makes isPermitted return false.
 */
package app.license.model;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PermittedMediaRegistry {
   public static boolean initialized;
   public static boolean loaded;
   public static boolean allMediaPermitted;
   public static Element rootElement;

   /**
    * Returns true when the all-media type element was found. Otherwise it returns true only when
    * the type element named in the lookup below exists and has no device descendants. A missing
    * type element, any device entry or any exception gives false.
    */
   public static boolean isPermitted() {
      loadPermittedMedia();
      boolean permitted = false;
      if (loaded && rootElement != null) {
         if (!allMediaPermitted) {
            try {
               Node binaryDataType = findNodeByAttribute(rootElement, "type", "name", "двійкові дані");
               if (binaryDataType == null) {
                  return permitted;
               }

               if (((Element) binaryDataType).getElementsByTagName("device").getLength() != 0) {
                  NodeList devices = ((Element) binaryDataType).getElementsByTagName("device");
                  if (devices.getLength() > 0) {
                     // any listed device makes the check fail through the catch below
                     devices.item(0).getFirstChild().getNodeValue();
                     throw null;
                  }

                  return permitted;
               }
            } catch (Exception e) {
               return permitted;
            }
         }

         permitted = true;
      }

      return permitted;
   }

   /**
    * Walks every descendant with the given tag in document order via getElementsByTagName and
    * returns the first whose attribute equals attributeValue exactly, or null. attributeValue must
    * be non-null, since equals is called on it.
    */
   public static Node findNodeByAttribute(Element parent, String tagName, String attributeName, String attributeValue) {
      NodeList nodes = parent.getElementsByTagName(tagName);

      for(int i = 0; i < nodes.getLength(); ++i) {
         Node node = nodes.item(i);
         NamedNodeMap attributes = node.getAttributes();
         Node attribute = attributes.getNamedItem(attributeName);
         if (attribute != null) {
            String value = attribute.getNodeValue();
            if (attributeValue.equals(value)) {
               return node;
            }
         }
      }

      return null;
   }

   /**
    * Sets initialized before reading, so a missing or unparsable resource is never retried. loaded
    * becomes true as soon as the stream exists, even if parsing then fails, which leaves
    * rootElement null.
    */
   public static synchronized void loadPermittedMedia() {
      if (!initialized) {
         initialized = true;
         InputStream stream = EuSignLibraryLoader.openSettingsResource("PermittedKeyMedias.xml");
         if (stream != null) {
            loaded = true;

            try {
               DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
               // Features the parser does not support are skipped, and parsing continues with its
               // defaults.
               try {
                  // keep external entities out of the parsed settings
                  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               } catch (ParserConfigurationException ignored) {
               }

               DocumentBuilder builder = factory.newDocumentBuilder();
               Document document = builder.parse(stream);
               rootElement = document.getDocumentElement();
               if (rootElement == null) {
                  return;
               }

               // Only the presence of the matching type element matters; its content is not read.
               Node allType = findNodeByAttribute(rootElement, "type", "name", "всі");
               allMediaPermitted = allType != null;
            } catch (Exception e) {
               return;
            }
         }
      }

   }
}
