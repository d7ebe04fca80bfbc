/*
 * Holds a shared UTF-8 byte template with three %s placeholders.
 */
package app.format;

import java.nio.charset.StandardCharsets;

public final class PayloadTemplate {

    public static final byte[] template = "(%s,%s,%s,value)".getBytes(StandardCharsets.UTF_8);

}
