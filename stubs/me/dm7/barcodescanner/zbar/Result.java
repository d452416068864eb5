// Stand-in for the scanner library's Result (not served): the decoded text.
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
