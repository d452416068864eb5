// Stand-in for the scanner library's Result (not served by any registry): the decoded text of one code.
package me.dm7.barcodescanner.zbar;

public class Result {
    private final String mContents;

    public Result(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}
