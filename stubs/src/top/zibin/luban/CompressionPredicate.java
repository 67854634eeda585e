// Stand-in for Luban's CompressionPredicate: tells whether a path is to be compressed.
package top.zibin.luban;

public interface CompressionPredicate {

    boolean apply(String path);
}
