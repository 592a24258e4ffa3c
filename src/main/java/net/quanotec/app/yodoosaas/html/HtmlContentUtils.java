/*
 * One static helper turns plain notice text into text ready for markup parsing.
 */
package net.quanotec.app.yodoosaas.html;

/** Prepares notice text for Html.fromHtml. */
public class HtmlContentUtils {

    /** Null becomes empty text and line breaks become <br/>, which Html.fromHtml would otherwise drop. */
    public static String format(String content) {
        if (content == null) {
            return "";
        }
        // Replacing \r\n first keeps a Windows line end to a single <br/>; otherwise its \r and \n
        // would each give one.
        return content.replace("\r\n", "<br/>").replace("\n", "<br/>").replace("\r", "<br/>");
    }
}
