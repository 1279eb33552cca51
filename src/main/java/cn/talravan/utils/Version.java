/*
 * Parses a version string into a tree of numbers, qualifiers and nested lists, then orders and
 * compares versions through that tree. parse splits the lowercased text at '.', '-' and at
 * digit-letter changes. It opens a sublist when '-' follows digits and a digit comes next, and it
 * drops trailing "null" items such as zero or the release qualifier. Equality and hashing use the
 * tree's printed form, so "1.0.0" equals "1". compareTo walks both trees pairwise, padding the
 * shorter side with null.
 */
package cn.talravan.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Stack;

public class Version implements Comparable<Version> {

    /**
     * getType returns 0 for a number, 1 for a qualifier and 2 for a list. compareItem switches on
     * these codes, and a null argument means a missing item on the other side.
     */
    private static interface VersionItem {

        public boolean isNull();

        public int getType();

        public int compareItem(VersionItem item);
    }

    private static class VersionComponentList extends ArrayList<VersionItem>
            implements VersionItem {

        @Override
        public int compareItem(VersionItem item) {
            // An empty list ties with a missing item. Otherwise the first element decides against
            // null.
            if (item == null) {
                if (this.size() == 0) {
                    return 0;
                }
                return get(0).compareItem(null);
            }
            // A list sorts below a number and above a qualifier. For example, "1-1" parses to
            // (1,(1)) and so sorts below "1.1", which is (1,1).
            switch (item.getType()) {
                case 0:
                    return -1;
                case 1:
                    return 1;
                case 2:
                    break;
                default:
                    throw new RuntimeException("invalid item: " + item.getClass());
            }
            Iterator<VersionItem> left = iterator();
            Iterator<VersionItem> right = ((VersionComponentList) item).iterator();
            int result = 0;
            // When the left side runs out, the right item is compared with null and the result is
            // negated. For example, (1) against (1,1) gives -(1) = -1, so the shorter version is
            // lower.
            while (left.hasNext() || right.hasNext()) {
                VersionItem l = left.hasNext() ? left.next() : null;
                VersionItem r = right.hasNext() ? right.next() : null;
                if (l == null) {
                    result = (r == null) ? 0 : (-1 * r.compareItem(l));
                } else {
                    result = l.compareItem(r);
                }
                if (result != 0) {
                    return result;
                }
            }
            return result;
        }

        @Override
        public boolean isNull() {
            return this.size() == 0;
        }

        /**
         * Walks back from the end and removes items while they count as null. It stops at the
         * first item that does not.
         */
        void removeTrailingNulls() {
            ListIterator<VersionItem> iter = this.listIterator(this.size());
            while (iter.hasPrevious() && iter.previous().isNull()) {
                iter.remove();
            }
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public String toString() {
            // Prints elements in parentheses separated by commas, for example (1,(2)). Version
            // uses this as its canonical string.
            StringBuilder buffer = new StringBuilder();
            buffer.append('(');
            Iterator<VersionItem> iter = iterator();
            while (iter.hasNext()) {
                buffer.append(iter.next().toString());
                if (iter.hasNext()) {
                    buffer.append(',');
                }
            }
            buffer.append(')');
            return buffer.toString();
        }
    }

    private static class VersionQualifier implements VersionItem {
        /**
         * The order in this array is the sort order. The empty entry stands for a plain release,
         * so alpha through snapshot sort below a release and sp sorts above it.
         */
        private static final String[] qualifierNames = {
            "alpha",
            "beta",
            "milestone",
            "rc",
            "snapshot",
            "",
            "sp"
        };
        private static final List<String> qualifierList = Arrays.asList(qualifierNames);
        private static final Properties aliases = new Properties();
        private static final String releaseMarker;
        private String value;

        static {
            // "ga" and "final" become the release entry and "cr" becomes "rc", so "1-ga" equals
            // "1".
            aliases.put("ga", "");
            aliases.put("final", "");
            aliases.put("cr", "rc");

            // Holds the release entry's index as a string, in the same form normalizeQualifier
            // returns, so the two can be compared directly.
            releaseMarker = String.valueOf(qualifierList.indexOf(""));
        }

        public VersionQualifier(String str, boolean allowAlias) {
            // Single letters expand only when allowAlias is set. parse sets it only for letters
            // that are directly followed by a digit, so "1a1" reads as (1,alpha,1).
            if (allowAlias && str.length() == 1) {
                switch (str.charAt(0)) {
                    case 'a':
                        str = "alpha";
                        break;
                    case 'b':
                        str = "beta";
                        break;
                    case 'm':
                        str = "milestone";
                        break;
                }
            }
            this.value = aliases.getProperty(str, str);
        }

        /**
         * A known qualifier becomes its index, for example "rc" becomes "3". An unknown one
         * becomes the list size, a dash and its name, for example "7-xyz". As strings, every
         * unknown qualifier then sorts after "sp" at "6", and unknown ones order among themselves
         * by name.
         */
        public static String normalizeQualifier(String qualifier) {
            int index = qualifierList.indexOf(qualifier);
            if (index == -1) {
                return qualifierList.size() + "-" + qualifier;
            } else {
                return String.valueOf(index);
            }
        }

        @Override
        public int compareItem(VersionItem item) {
            if (item == null) {
                // Comparing with a missing item compares with a release, so "1-alpha" is below "1"
                // and "1-sp" is above it.
                return normalizeQualifier(this.value).compareTo(releaseMarker);
            }
            // A qualifier sorts below both numbers and lists.
            switch (item.getType()) {
                case 0:
                    return -1;
                case 1:
                    return normalizeQualifier(this.value)
                            .compareTo(normalizeQualifier(((VersionQualifier) item).value));
                case 2:
                    return -1;
            }
            throw new RuntimeException("invalid item: " + item.getClass());
        }

        @Override
        public boolean isNull() {
            // True for the release entry and its aliases, so removeTrailingNulls drops them.
            return normalizeQualifier(this.value).compareTo(releaseMarker) == 0;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private static class VersionNumber implements VersionItem {

        private static final BigInteger ZERO = new BigInteger("0");
        /**
         * A shared zero used for empty components, so "1..2" parses as (1,0,2).
         */
        public static final VersionNumber INSTANCE = new VersionNumber();

        private final BigInteger value;

        private VersionNumber() {
            this.value = ZERO;
        }

        public VersionNumber(String str) {
            // BigInteger accepts any length of digit run without overflow.
            value = new BigInteger(str);
        }

        @Override
        public int compareItem(VersionItem item) {
            if (item == null) {
                // A missing item counts as zero, so only a nonzero number is higher than a missing
                // one.
                return !ZERO.equals(value) ? 1 : 0;
            } else {
                // Numbers compare by value, and a number is higher than any qualifier or list.
                switch (item.getType()) {
                    case 0:
                        return value.compareTo(((VersionNumber) item).value);
                    case 1:
                        return 1;
                    case 2:
                        return 1;
                }
            }
            throw new RuntimeException("invalid item: " + item.getClass());
        }

        @Override
        public boolean isNull() {
            return ZERO.equals(value);
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }

    /**
     * root holds the parsed tree, canonicalString is its printed form used by equals and hashCode,
     * and versionString is the input as given.
     */
    private VersionComponentList root;
    private String canonicalString;
    private String versionString;

    public Version(String str) {
        parse(str);
    }

    private static VersionItem createItem(boolean digit, String str) {
        // Digit runs become numbers. Letter runs become qualifiers without single-letter
        // expansion.
        return digit ? new VersionNumber(str) : new VersionQualifier(str, false);
    }

    @Override
    public int compareTo(Version other) {
        // Only the parsed trees are compared. canonicalString plays no part in ordering.
        return root.compareItem(other.root);
    }

    /**
     * Rebuilds root from scratch each time, so calling parse again replaces the earlier state. For
     * example, "1.0-2": '.' adds 1, then '-' adds 0, trims it because it is trailing, sees '2'
     * next and opens a sublist, giving (1,(2)).
     */
    public final void parse(String versionString) {
        this.versionString = versionString;
        root = new VersionComponentList();

        // Lowercasing with a fixed locale keeps qualifier matching the same on every device.
        String str = versionString.toLowerCase(Locale.ENGLISH);
        VersionComponentList list = root;
        Stack<VersionComponentList> stack = new Stack<VersionComponentList>();
        stack.push(list);
        boolean isDigit = false;
        int lastIndex = 0;

        for (int ndx = 0; ndx < str.length(); ++ndx) {
            char ch = str.charAt(ndx);
            if (ch == '.') {
                // An empty component, such as a leading '.' or '..', adds a zero.
                if (ndx == lastIndex) {
                    list.add(VersionNumber.INSTANCE);
                } else {
                    list.add(createItem(isDigit, str.substring(lastIndex, ndx)));
                }
                lastIndex = ndx + 1;
            } else if (ch == '-') {
                if (ndx == lastIndex) {
                    list.add(VersionNumber.INSTANCE);
                } else {
                    list.add(createItem(isDigit, str.substring(lastIndex, ndx)));
                }
                lastIndex = ndx + 1;

                // Only a '-' after digits trims the current list or opens a sublist. After a
                // letter run, the next items stay in the same list.
                if (isDigit) {
                    list.removeTrailingNulls();
                    if (lastIndex < str.length() && Character.isDigit(str.charAt(lastIndex))) {
                        VersionComponentList newList = new VersionComponentList();
                        list.add(newList);
                        stack.push(newList);
                        list = newList;
                    }
                }
            } else if (Character.isDigit(ch)) {
                // A switch from letters to digits closes the letter run as a qualifier, so "1rc2"
                // parses as (1,rc,2).
                if (!isDigit && ndx > lastIndex) {
                    list.add(new VersionQualifier(str.substring(lastIndex, ndx), true));
                    lastIndex = ndx;
                }
                isDigit = true;
            } else {
                // A switch from digits to letters closes the digit run as a number.
                if (isDigit && ndx > lastIndex) {
                    list.add(createItem(true, str.substring(lastIndex, ndx)));
                    lastIndex = ndx;
                }
                isDigit = false;
            }
        }

        // Adds the final component unless the string ended on a separator.
        if (str.length() > lastIndex) {
            list.add(createItem(isDigit, str.substring(lastIndex)));
        }

        // Trims trailing nulls in every open list, innermost first, so "2.8.0" prints as (2,8) and
        // equals "2.8".
        while (!stack.isEmpty())
            stack.pop().removeTrailingNulls();

        this.canonicalString = this.root.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Two versions are equal when their canonical strings match, and hashCode uses the same
        // string so the two stay consistent.
        return (obj instanceof Version) &&
                canonicalString.equals(((Version) obj).canonicalString);
    }

    public int hashCode() {
        return canonicalString.hashCode();
    }

    public String toString() {
        // Returns the original input, not the canonical form.
        return versionString;
    }
}
