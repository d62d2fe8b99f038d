// Part of the stand-in server (see StubServer): the endpoints of the Cards screens (the digital
// document order and the notification settings; the pension-card appeal goes to SignedAppeal,
// which ClaimsEndpoints answers).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

final class CardsEndpoints {
    private CardsEndpoints() {
    }

    static void register(StubServer s) {
        // a digital document order: kept under "DigitalDocOrders"; a test may set
        // "PensAppealClear/Error" (a message) to make the server refuse the order
        s.route("POST", "PensAppealClear", true, c -> {
            JsonElement refusal = s.data.get("PensAppealClear/Error");
            if (refusal != null) {
                return s.error(400, refusal.getAsString());
            }
            JsonObject order = c.json();
            if (!order.has("Data") || !order.get("Data").isJsonObject()) {
                return s.error(400, "No order data");
            }
            keep(s, "DigitalDocOrders", order);
            return s.ok();
        });
        // the notification settings, signed and enveloped to the server certificate: the query is
        // kept under "PkiSetupProfiles"; when the server has its key (base64 PKCS#8 under
        // "PkiSetupProfile/Key"), it opens the envelope and the person's MsgInforming data takes
        // the phone and e-mail the signed settings give.
        s.route("POST", "PkiSetupProfile", true, c -> {
            JsonObject query = c.json();
            if (!query.has("CryptData") || query.get("CryptData").isJsonNull()
                    || query.get("CryptData").getAsString().isEmpty()) {
                return s.error(400, "No signed data");
            }
            keep(s, "PkiSetupProfiles", query);
            JsonElement key = s.data.get("PkiSetupProfile/Key");
            JsonElement current = s.data.get("MsgInforming");
            if (key != null && current != null && current.isJsonObject()) {
                JsonObject settings = JsonParser.parseString(open(key.getAsString(),
                        query.get("CryptData").getAsString())).getAsJsonObject();
                JsonObject info = current.getAsJsonObject().deepCopy();
                info.add("CdPhoneNum", settings.get("SendPhone"));
                info.add("CdEmail", settings.get("SendEmail"));
                s.data.put("MsgInforming", info);
            }
            return s.ok();
        });
    }

    /** The signed text inside an envelope of the EUSign stand-in (see EndUserLibrary). */
    private static String open(String pkcs8, String enveloped) throws Exception {
        List<byte[]> parts = children(children(Base64.getDecoder().decode(enveloped)).get(0));
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pkcs8)));
        byte[] recipient = children(children(parts.get(2)).get(0)).get(1);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, key, new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(recipient), "AES"),
                new GCMParameterSpec(128, parts.get(3)));
        String signed = new String(aes.doFinal(parts.get(4)), StandardCharsets.UTF_8);
        List<byte[]> signature = children(children(Base64.getDecoder().decode(signed)).get(0));
        return new String(signature.get(3), StandardCharsets.UTF_8);
    }

    /** The contents of the DER elements that follow one another in data. */
    private static List<byte[]> children(byte[] data) {
        List<byte[]> out = new ArrayList<>();
        int i = 0;
        while (i < data.length) {
            i++;
            int length = data[i++] & 0xFF;
            if (length > 0x7F) {
                int bytes = length & 0x7F;
                length = 0;
                for (int k = 0; k < bytes; k++) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            out.add(Arrays.copyOfRange(data, i, i + length));
            i += length;
        }
        return out;
    }

    private static void keep(StubServer s, String key, JsonObject value) {
        synchronized (s.data) {
            JsonElement list = s.data.get(key);
            JsonArray kept = list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
            kept.add(value);
            s.data.put(key, kept);
        }
    }
}
