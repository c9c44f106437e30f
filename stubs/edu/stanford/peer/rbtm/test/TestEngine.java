/* Stand-in for the outside rbtm library (edu.stanford.peer.rbtm), which no registry serves; written from the project's callers. */
package edu.stanford.peer.rbtm.test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads a configuration file: a line "[Section]" opens a section, every other non-blank line is an
 * entry of the open section, and a line starting with "#" is a comment.
 */
public class TestEngine {

    public static HashMap loadConfiguration(String fileName) {
        HashMap map = new HashMap();
        HashSet section = null;
        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new HashSet();
                    map.put(line.substring(1, line.length() - 1).trim(), section);
                } else if (line.length() > 0 && !line.startsWith("#") && section != null) {
                    section.add(line);
                }
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }
}
