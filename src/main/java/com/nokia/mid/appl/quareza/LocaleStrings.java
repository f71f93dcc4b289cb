/*
 * Looks up localized strings by numeric id in a binary resource chosen by the device locale, with
 * "/lang.xx" as the fallback, and fills in placeholder arguments. One DataInputStream stays open
 * across calls and is rewound with mark and reset after each lookup. getString is synchronized
 * because every call shares that stream and its position.
 */
package com.nokia.mid.appl.quareza;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocaleStrings {
   private static LocaleStrings instance = null;
   private static DataInputStream langStream = null;
   public static final String locale = System.getProperty("microedition.locale");

   private LocaleStrings() {
   }

   /**
    * Replaces every occurrence from left to right, and resumes the search after the inserted text
    * so it is never rescanned. Example: ("a%Ub", "%U", "x") finds index 1, builds "axb", resumes
    * at 2 and stops.
    */
   public static String replaceAll(String sourceString, String searchString, String replacementString) {
      boolean found;
      int from = 0;
      do {
         found = false;
         int index = sourceString.indexOf(searchString, from);
         if(index >= 0) {
            sourceString = (new StringBuffer()).append(sourceString.substring(0, index)).append(replacementString).append(sourceString.substring(index + searchString.length())).toString();
            from = index + replacementString.length();
            found = true;
         }
      } while(found);

      return sourceString;
   }

   public static synchronized String getString(int id) {
      return getString(id, null);
   }

   public static synchronized String getString(int id, String[] arguments) {
      try {
         if(instance == null) {
            instance = new LocaleStrings();
         }

         if(langStream == null) {
            // The resource is opened only when no stream is held; later calls reuse the open
            // stream.
            InputStream is = instance.getClass().getResourceAsStream((new StringBuffer()).append("/lang.").append(locale).toString());
            if(is == null) {
               is = instance.getClass().getResourceAsStream("/lang.xx");
               if(is == null) {
                  // Returns "X" rather than throwing when neither resource exists.
                  return "X";
               }
            }

            langStream = new DataInputStream(is);
            // Marks the file start so reset can rewind there for the next lookup.
            langStream.mark(512);
         }

         // The file starts with a table of offsets, one short per string id
         langStream.skipBytes(id * 2);
         short offset = langStream.readShort();
         // Offsets count from the file start, and id*2+2 bytes are already consumed. Example: id 3
         // with offset 40 reads bytes 6-7, then skips 32 bytes to reach byte 40.
         langStream.skipBytes(offset - id * 2 - 2);
         String retval = langStream.readUTF();
         // Without mark support the stream is dropped and reopened on the next call.
         if(!langStream.markSupported()) {
            langStream.close();
            langStream = null;
         } else {
            try {
               langStream.reset();
            } catch (IOException e) {
               langStream.close();
               langStream = null;
            }
         }

         if(arguments != null) {
            // A single argument replaces %U; several replace %0U, %1U and so on by position.
            if(arguments.length == 1) {
               retval = replaceAll(retval, "%U", arguments[0]);
            } else {
               for(int i = 0; i < arguments.length; ++i) {
                  retval = replaceAll(retval, (new StringBuffer()).append("%").append(i).append("U").toString(), arguments[i]);
               }
            }
         }

         return retval;
      } catch (IOException e) {
         // On a read error the stream is discarded so the next call reopens it, and "E" is
         // returned.
         try {
            langStream.close();
         } catch (IOException e1) {
         }
         langStream = null;
         return "E";
      }
   }
}
