// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSPropertyListSerialization: XML property lists through dd-plist.
package com.apple.cocoa.foundation;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

public class NSPropertyListSerialization {
    public static final int PropertyListXMLFormat = 100;

    private NSPropertyListSerialization() {
    }

    // Containers come back mutable whatever the mutability asked for.
    public static Object propertyListFromData(NSData data, int mutability, int[] format, String[] errorString) {
        try {
            com.dd.plist.NSObject parsed = com.dd.plist.PropertyListParser.parse(data.bytes);
            if (parsed == null) {
                throw new IllegalArgumentException("no property list in " + data.bytes.length + " bytes");
            }
            Object plist = fromPlist(parsed);
            if (format != null && format.length > 0) {
                format[0] = PropertyListXMLFormat;
            }
            return plist;
        } catch (Exception e) {
            fail(errorString, "Cannot read property list: " + e);
            return null;
        }
    }

    public static NSData dataFromPropertyList(Object plist, int format, String[] errorString) {
        if (format != PropertyListXMLFormat) {
            fail(errorString, "Unsupported property list format " + format);
            return null;
        }
        try {
            return new NSData(toPlist(plist).toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            fail(errorString, "Cannot write property list: " + e.getMessage());
            return null;
        }
    }

    private static void fail(String[] errorString, String message) {
        if (errorString != null && errorString.length > 0) {
            errorString[0] = message;
        }
    }

    private static Object fromPlist(com.dd.plist.NSObject o) {
        if (o instanceof com.dd.plist.NSDictionary) {
            NSMutableDictionary d = new NSMutableDictionary();
            for (Map.Entry<String, com.dd.plist.NSObject> e : ((com.dd.plist.NSDictionary) o).entrySet()) {
                d.setObjectForKey(fromPlist(e.getValue()), e.getKey());
            }
            return d;
        }
        if (o instanceof com.dd.plist.NSArray) {
            NSMutableArray a = new NSMutableArray();
            for (com.dd.plist.NSObject element : ((com.dd.plist.NSArray) o).getArray()) {
                a.addObject(fromPlist(element));
            }
            return a;
        }
        if (o instanceof com.dd.plist.NSNumber) {
            com.dd.plist.NSNumber n = (com.dd.plist.NSNumber) o;
            if (n.isBoolean()) {
                return n.boolValue();
            }
            if (n.isInteger()) {
                long v = n.longValue();
                return v == (int) v ? (Object) (int) v : (Object) v;
            }
            return n.doubleValue();
        }
        if (o instanceof com.dd.plist.NSString) {
            return ((com.dd.plist.NSString) o).getContent();
        }
        if (o instanceof com.dd.plist.NSDate) {
            return ((com.dd.plist.NSDate) o).getDate();
        }
        if (o instanceof com.dd.plist.NSData) {
            return new NSData(((com.dd.plist.NSData) o).bytes());
        }
        return o.toJavaObject();
    }

    private static com.dd.plist.NSObject toPlist(Object o) {
        if (o instanceof NSDictionary) {
            com.dd.plist.NSDictionary d = new com.dd.plist.NSDictionary();
            for (Map.Entry<Object, Object> e : ((NSDictionary) o).map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("non-string key " + e.getKey());
                }
                d.put((String) e.getKey(), toPlist(e.getValue()));
            }
            return d;
        }
        if (o instanceof NSArray) {
            NSArray a = (NSArray) o;
            com.dd.plist.NSArray result = new com.dd.plist.NSArray(a.count());
            for (int i = 0; i < a.count(); i++) {
                result.setValue(i, toPlist(a.objectAtIndex(i)));
            }
            return result;
        }
        if (o instanceof String) {
            return new com.dd.plist.NSString((String) o);
        }
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            return new com.dd.plist.NSNumber(((Number) o).longValue());
        }
        if (o instanceof Float) {
            return new com.dd.plist.NSNumber(Double.parseDouble(o.toString())); // 0.8f as 0.8
        }
        if (o instanceof Double) {
            return new com.dd.plist.NSNumber((Double) o);
        }
        if (o instanceof Boolean) {
            return new com.dd.plist.NSNumber((Boolean) o);
        }
        if (o instanceof Date) {
            return new com.dd.plist.NSDate((Date) o);
        }
        if (o instanceof NSData) {
            return new com.dd.plist.NSData(((NSData) o).bytes);
        }
        throw new IllegalArgumentException("not a property list object: "
                + (o == null ? "null" : o.getClass().getName()));
    }
}
