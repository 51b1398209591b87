/*
 * A package-private entry of four string fields plus a VA list of child entries, letting entries
 * nest into a tree.
 */
package net.milerel.common;

import java.util.ArrayList;

    class MoveEntry {
        public String M;
        public String MC;
        public String SC;
        public String TM;
        public ArrayList<MoveEntry> VA;

        @Override
        public String toString() {
            // Nested VA entries print through ArrayList's toString, which calls this method on
            // each child recursively.
            return "MoveEntry{" +
                    "M='" + M + '\'' +
                    ", TM='" + TM + '\'' +
                    ", SC='" + SC + '\'' +
                    ", MC='" + MC + '\'' +
                    ", VA=" + VA +
                    '}';
        }
    }
