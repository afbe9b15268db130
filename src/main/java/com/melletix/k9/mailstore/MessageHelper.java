/*
 * Helpers for message parts and for JSON payloads. A depth-first walk reports whether every part
 * in a MIME tree has its body loaded, and a factory builds an empty MimeBodyPart. Two serializers
 * share the Gson instance from JsonUtils to turn text bodies or uploaded-attachment info into
 * JSON, and both return "" for a null or empty list rather than "[]".
 */
package com.melletix.k9.mailstore;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.BodyPart;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Multipart;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.internet.HttpTextBody;
import com.melletix.k9.mail.internet.MimeBodyPart;
import com.melletix.k9.mail.store.http.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Stack;

public class MessageHelper {

    /**
     * An explicit stack walks the tree without recursion, and the first part with a null body ends
     * the walk with false. A multipart with two children, where the second has no body, returns
     * false; only non-multipart bodies end a branch.
     */
    public static boolean isCompletePartAvailable(Part stackPart) {
        Stack<Part> stack = new Stack<Part>();
        stack.push(stackPart);

        while (!stack.isEmpty()) {
            Part part = stack.pop();
            boolean partIncomplete = part.getBody() == null;

            if (partIncomplete) {
                return false;
            }

            Body body = part.getBody();
            if (body instanceof Multipart) {
                Multipart multipart = (Multipart) body;
                for (BodyPart bodyPart : multipart.getBodyParts()) {
                    stack.push(bodyPart);
                }
            }
        }

        return true;
    }

    public static MimeBodyPart createEmptyPart() {
        try {
            return new MimeBodyPart(null);
        } catch (MessagingException e) {

            // The checked MessagingException is rethrown unchecked, so callers get a part without
            // a try block.
            throw new RuntimeException(e);
        }
    }


    /**
     * 转换为json格式的string
     */
    public static String convert2JsonString(List<HttpTextBody> list){
        String attachmentInfo = "";
        // Null and empty lists both give "", not "[]".
        if (list != null && list.size() > 0) {
            Gson gson = JsonUtils.getJSONBuilder();
            attachmentInfo = gson.toJson(list);
        }
        return attachmentInfo;
    }

    /**
     *  将上传的附件转json字符串
     */
    public static String convertUploadAttachment2JsonString(List<Message.AttachmentUploadInfo> attachments){
        String attachInfo = "";
        if (attachments != null && attachments.size() > 0) {
            Gson gson = JsonUtils.getJSONBuilder();
            // The TypeToken passes the full generic list type to Gson, since the element type is
            // erased at runtime.
            Type listType = new TypeToken<List<Message.AttachmentUploadInfo>>() {}.getType();
            attachInfo = gson.toJson(attachments, listType);
        }
        return attachInfo;
    }
}
