// Part of the stand-in server (see StubServer): the endpoints of the Auth screens.
//
// Key sign-in: LoginPkiZero hands out a random secret and the server's certificate (the server has
// its own RSA key pair, made at class init); LoginPkiEnd opens the envelope the EUSign stand-in
// made to that certificate (see EndUserLibrary's class comment for both formats), checks that the
// secret inside is one it handed out, signed by the key whose certificate came with it, and signs
// in the login the certificate is registered to ("Account/Certificates" in data: serial in upper
// hex -> login). A certificate it doesn't know gets the registration error with a code (Debug +
// Code); ConfirmRegistration with that code registers it to the account of the certificate's CN
// (a new account if none has that name) and signs in.
// ID service: StartIdGovAuth hands out the address of a sign-in page on this server with a state;
// the page, sent a login and password, redirects to the app's return address with a one-time code;
// AuthIdGov checks the code against the state it was issued for and signs in.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;
import okhttp3.mockwebserver.MockResponse;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

public final class AuthEndpoints {
    /**
     * Made once per class load, so an envelope made to an earlier server certificate cannot be
     * opened after a restart.
     */
    private static final KeyPair SERVER_KEYS = rsaKeys();
    private static final X509Certificate SERVER_CERT = certificate(SERVER_KEYS, "CN=Stand-in server", 1, KeyUsage.keyEncipherment);
    /** where the ID service sends the browser back to (a host GovIdWebViewClient allows) */
    public static final String RETURN_ADDRESS = "https://portal.lanrodex.gov.ua/idgov";

    private AuthEndpoints() {
    }

    static void register(StubServer s) {
        // These maps belong to one register call, so they live in memory and are never shared
        // between servers.
        Map<String, String> secrets = new ConcurrentHashMap<>(); // secret -> cert1 it was given for
        Map<String, String[]> pending = new ConcurrentHashMap<>(); // registration code -> {serial, CN}
        Map<String, String> states = new ConcurrentHashMap<>(); // ID-service state -> user type
        Map<String, String[]> codes = new ConcurrentHashMap<>(); // ID-service code -> {state, login}

        s.route("POST", "Account/LoginPkiZero", false, c -> {
            // A missing cert1 or one that does not parse as a certificate gets 400; text that is
            // not Base64 throws.
            String cert1 = c.json().has("cert1") ? c.json().get("cert1").getAsString() : "";
            if (parse(Base64.getDecoder().decode(cert1)) == null) {
                return s.error(400, "No certificate");
            }
            String secret = UUID.randomUUID().toString();
            secrets.put(secret, cert1);
            Map<String, String> answer = new HashMap<>();
            answer.put("secret", secret);
            answer.put("servercert", Base64.getEncoder().encodeToString(SERVER_CERT.getEncoded()));
            return s.json(answer);
        });
        s.route("POST", "Account/LoginPkiEnd", false, c -> {
            // The opened text is Base64 of a sequence of the signature algorithm name, the
            // signer's certificate, the signature and the signed data.
            ASN1Sequence signed = ASN1Sequence.getInstance(Base64.getDecoder().decode(open(c.json().get("secret").getAsString())));
            byte[] signer = octets(signed, 1);
            byte[] data = octets(signed, 3);
            // The algorithm is the one named in the message.
            Signature check = Signature.getInstance(ASN1UTF8String.getInstance(signed.getObjectAt(0)).getString());
            check.initVerify(parse(signer));
            check.update(data);
            // The secret is removed before the checks, so it can be used once even if the check
            // below fails.
            String cert1 = secrets.remove(new String(data, StandardCharsets.UTF_8));
            // The signer's certificate must be byte for byte the cert1 the secret was issued for.
            if (!check.verify(octets(signed, 2)) || cert1 == null || !Arrays.equals(Base64.getDecoder().decode(cert1), signer)) {
                return s.error(400, "The secret is not signed by this key");
            }
            X509Certificate cert = parse(signer);
            // Upper hex without leading zeros: serial 255 is looked up as "FF".
            String serial = cert.getSerialNumber().toString(16).toUpperCase();
            JsonElement login = registered(s).get(serial);
            if (login != null) {
                return s.signIn(login.getAsString());
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            pending.put(code, new String[] { serial, commonName(cert) });
            Map<String, String> answer = new HashMap<>();
            answer.put("Message", "Підтвердіть реєстрацію");
            answer.put("Debug", code);
            answer.put("Code", "NotRegistered");
            // Code NotRegistered with the registration code in Debug and status 400.
            return s.json(answer).setResponseCode(400);
        });
        s.route("POST", "Account/ConfirmRegistration", false, c -> {
            String code = c.json().has("Code") ? c.json().get("Code").getAsString() : "";
            // Only Agree "true" uses up the code; otherwise it stays pending and can be confirmed
            // later.
            String[] entry = "true".equals(c.json().has("Agree") ? c.json().get("Agree").getAsString() : "") ? pending.remove(code) : null;
            if (entry == null) {
                return s.error(400, "No registration to confirm");
            }
            // The first account whose name equals the CN; if none has it, the CN itself becomes
            // the login.
            String login = s.names.entrySet().stream().filter(e -> e.getValue().equals(entry[1])).map(Map.Entry::getKey)
                    .findFirst().orElse(entry[1]);
            s.names.putIfAbsent(login, entry[1]);
            // registered gives a copy, so the change is saved only by the put below.
            JsonObject known = registered(s);
            known.addProperty(entry[0], login);
            s.data.put("Account/Certificates", known);
            return s.signIn(login);
        });

        s.route("GET", "Account/StartIdGovAuth/(\\w+)", false, c -> {
            String state = UUID.randomUUID().toString().replace("-", "");
            states.put(state, c.group(1));
            Map<String, String> answer = new HashMap<>();
            // The page is on this server and carries client_id, state and redirect_uri as query
            // parameters.
            answer.put("url", s.web.url("/api/Account/IdGovPage").newBuilder().addQueryParameter("client_id", "lanrodex")
                    .addQueryParameter("state", state).addQueryParameter("redirect_uri", RETURN_ADDRESS).build().toString());
            return s.json(answer);
        });
        // the ID service's sign-in page: its form sends login and password back to the same address
        s.route("GET", "Account/IdGovPage", false, c -> {
            String state = c.query("state");
            String login = c.query("login");
            if (state == null || !states.containsKey(state)) {
                return s.error(400, "Unknown state");
            }
            // A missing or wrong login or password gets the form again with status 200.
            if (login == null || !String.valueOf(s.passwords.get(login)).equals(c.query("password"))) {
                return new MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<form><input name=login><input name=password type=password><input type=hidden name=state value="
                                + state + "></form>");
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, new String[] { state, login });
            return new MockResponse().setResponseCode(302).setHeader("Location", c.query("redirect_uri") + "?code=" + code + "&state=" + state);
        });
        s.route("POST", "Account/AuthIdGov", false, c -> {
            // The code is spent on first use, even when the state then does not match.
            String[] entry = codes.remove(c.json().has("code") ? c.json().get("code").getAsString() : "");
            if (entry == null || !c.json().has("state") || !entry[0].equals(c.json().get("state").getAsString())) {
                return s.error(400, "Invalid code");
            }
            // The state is dropped only after a successful sign-in.
            states.remove(entry[0]);
            return s.signIn(entry[1]);
        });
    }

    /**
     * Returns a copy; callers must put it back to save changes.
     */
    private static JsonObject registered(StubServer s) {
        JsonElement known = s.data.get("Account/Certificates");
        return known == null ? new JsonObject() : known.getAsJsonObject().deepCopy();
    }

    /** Opens an envelope made to the server's certificate; gives the data inside as text. */
    private static String open(String envelope) throws Exception {
        ASN1Sequence env = ASN1Sequence.getInstance(Base64.getDecoder().decode(envelope));
        byte[] key = null;
        for (Object one : ASN1Sequence.getInstance(env.getObjectAt(2))) {
            ASN1Sequence recipient = ASN1Sequence.getInstance(one);
            if (Arrays.equals(octets(recipient, 0), SERVER_CERT.getEncoded())) {
                Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
                rsa.init(Cipher.DECRYPT_MODE, SERVER_KEYS.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1",
                        MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
                key = rsa.doFinal(octets(recipient, 1));
            }
        }
        if (key == null) {
            throw new IllegalArgumentException("not enveloped to the server");
        }
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag; altered data makes doFinal throw.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, octets(env, 3)));
        return new String(aes.doFinal(octets(env, 4)), StandardCharsets.UTF_8);
    }

    private static byte[] octets(ASN1Sequence sequence, int i) {
        return ASN1OctetString.getInstance(sequence.getObjectAt(i)).getOctets();
    }

    private static String commonName(X509Certificate cert) {
        for (String part : cert.getSubjectX500Principal().getName(X500Principal.RFC2253).split(",")) {
            if (part.startsWith("CN=")) {
                return part.substring(3);
            }
        }
        // Empty when the subject has no CN.
        return "";
    }

    /**
     * Null on any failure, so callers test for null instead of catching.
     */
    private static X509Certificate parse(byte[] der) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            return null;
        }
    }

    public static KeyPair rsaKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A self-signed certificate (SHA256withRSA, valid from yesterday for a year) with these key usages (KeyUsage bits). */
    public static X509Certificate certificate(KeyPair keys, String subject, long serial, int keyUsage) {
        try {
            V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
            X500Name name = new X500Name(subject);
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
            tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(serial)));
            tbs.setIssuer(name);
            tbs.setSubject(name);
            tbs.setSignature(algorithm);
            // Valid from 24 hours (86,400,000 ms) back.
            tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86_400_000L)));
            // The L keeps the product in long: 365 × 86,400,000 = 31,536,000,000 ms, beyond int.
            tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 365 * 86_400_000L)));
            tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
            // The key usage extension is marked critical.
            tbs.setExtensions(new Extensions(new Extension(Extension.keyUsage, true, new KeyUsage(keyUsage).getEncoded())));
            TBSCertificate body = tbs.generateTBSCertificate();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(body.getEncoded("DER"));
            // An X.509 Certificate is the sequence (TBS body, algorithm, signature); the algorithm
            // must match the one set in the body.
            ASN1EncodableVector whole = new ASN1EncodableVector();
            whole.add(body);
            whole.add(algorithm);
            whole.add(new DERBitString(signature.sign()));
            return parse(new DERSequence(whole).getEncoded("DER"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
