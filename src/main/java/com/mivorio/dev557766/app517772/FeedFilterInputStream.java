package com.mivorio.dev557766.app517772;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drops what a server sends ahead of the XML document (blank lines, a byte order mark, an error
 * message), which would make the parser reject an XML declaration that follows. The document
 * starts at "<?xml" when that comes within the first LOOKAHEAD bytes, else at the first '<'.
 * Everything from there passes through unchanged.
 */
final class FeedFilterInputStream extends FilterInputStream
{
    private static final int LOOKAHEAD = 4096;
    private static final String DECLARATION = "<?xml";

    /** The bytes read ahead; given out from start to end before the rest of the stream. */
    private byte[] lookahead = null;
    private int start;
    private int end;

    FeedFilterInputStream(InputStream inputStream)
    {
        super(inputStream);
    }

    private void readAhead() throws IOException
    {
        lookahead = new byte[LOOKAHEAD];
        CharRingBuffer window = new CharRingBuffer(DECLARATION.length());
        int firstTag = -1;
        int declaration = -1;
        int b;
        // Reads the whole lookahead, so that a first read sees as much of the document as it asks for.
        while (end < LOOKAHEAD && (b = in.read()) != -1)
        {
            lookahead[end++] = (byte)b;
            if (b == '<' && firstTag < 0)
            {
                firstTag = end - 1;
            }
            window.addLast((char)b);
            if (declaration < 0 && window.startsWith(DECLARATION))
            {
                declaration = end - DECLARATION.length();
            }
        }
        start = (declaration >= 0) ? declaration : Math.max(firstTag, 0);
    }

    @Override
    public int read() throws IOException
    {
        if (lookahead == null)
        {
            readAhead();
        }
        if (start < end)
        {
            return lookahead[start++] & 0xff;
        }
        return in.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException
    {
        if (lookahead == null)
        {
            readAhead();
        }
        if (start < end)
        {
            int n = Math.min(count, end - start);
            System.arraycopy(lookahead, start, buffer, offset, n);
            start += n;
            return n;
        }
        return in.read(buffer, offset, count);
    }
}
