/*
 * Encrypts and decrypts short strings with RSA. encryptWithLocalPublicKey encrypts UTF-8 text with
 * the embedded public key and returns Base64, and decryptWithLocalPrivateKey reverses that for
 * data encrypted for the embedded private key. Each call parses its key and creates a fresh
 * Cipher, so calls share no mutable state.
 */
package com.zenvetia.app.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5, Base64) for the AES keys of the encrypted paths. The app holds two halves of
 * two pairs: the public key wraps the request key for the server, whose private half unwraps it;
 * the private key unwraps the answer key that the server wrapped with its public half. Failures
 * throw.
 */
public class RSAUtils {
    /**
     * ECB with PKCS#1 v1.5 padding encrypts a single block, so input is limited to the modulus
     * length minus 11 bytes. A 24-character Base64 AES key from AESUtils fits within that.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    //服务端解密请求密钥所用私钥对应的公钥
    private static final String LOCAL_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzuA0msbyL1ogaaE6EZuIspdkXywcaBO0RmtZopsKehIDM/6FcLR3KnrelnWR/46jUXRWyv7WFaGUwZU5pG4qIUCRO71+exQqN1+C8/IHry4c19zZ8M0XTXtFXQCbgDj2ZgbM5350jffB6b2ghgTEv9leqQ/7/yawT3S9x6yehXvio4cxK2ns7vxQcztFvzmnxLvBuBkjxt455PyxgMcncUDUmduH0bCC97HFgZbSu8RmNsQG8R0x13Z7oQKxRs0lQ0JeUfg8k/xnj55plyT65KoH9io7byOmG2Gku0IBotVwiTDGHjsFmWyjnHOow8nAG/lb4OaIMJEPtcunmL8yCQIDAQAB";
    //服务端加密应答密钥所用公钥对应的私钥
    private static final String LOCAL_PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQC8tY8e/chsDYgc0B/2kxxZXPKXCJKxxvo3VIDdjoqHFGiUrN3bufzQ0kkmxrYpIAZQqs5xcgSEjz8nAL1WsdMUeuSxaPFQtFstH/+KQQndWr7uFlitPKAFxwxkdZESYAZU24pSVkCPiY1P7Avz06HWBvZJ7oxEIgdots/T21bWTBGWjOivw1IziJBkDiZuYFVad6da22SxB926xWVykyWqViHcJG76xJ5gQZvpgKB6guBEpAZnDDoukCGjffwSoivZapQhYu80BJa9njFZZYoi4ZRTBIPh8CjXNkiOGaFH5NcREa8Mqd414GCOz9SyuSxIWHJr518O4B2vYPI/mU65OpSWCHNAekRHUISsgOi2/X3SlEfS0QEf9Li9ApcOYUbZIvG3AJv7eDCuzaP7a8nvUYd+RjGj0OPBVYOPVhDU2/sMk7h5YiRGI+eF4h/UY/DhGsltH0Ca4v6ejhqrt/M4H2oBZ8Cv518b4DCvQHWH8i4Wc8CQUfVaJhQTEo0fM30xZbl0WSKQpd4vINUQS5vfq+BUP1G7VbwVWPg2ezfy1ecEGHwI8Clp3a3uaoVYFoOnlJNLeD1F3AkUSqHOWgIaJztDkQDVp4naa58LQc+ZVEPxFT730B3S9pQm1j9gycFKVNYPbs0Ec1cFEyyrZdnCFcpg/VE7Lathuduv2YDzhrPaZ0cxUTnZbcDAyRSkqjmADpS3OlkKZQATcTcRkGBEp6WiOiupjpME44gJU65bs4C8bJZQJLO7qXLRv4XBSBU4f6bpx/NkZabE8TuPM5DWXU1jN6i6tVJ7qnwjX1pPdSs1glBWoeufs6GPuu9QlIePPoRp3gADPG7w8fBj8fr2ltBOc2OCEom3UP8fEbKQhMEXLdAI6COWi++XJNV/lxSjg9urqGQTqIzqixU+Xw/P3GnSGWroIxeL5jASEDn5ZXH42NSrE3XHqt/ltG5jXD7uSOCTp9/AufdJ3dq2KBsaAwJ+vQOLJrJcVPmHqEFAqXvT2GDQ+boiNFJLbQdjC3HQgCqEf6EsA7AaQa/8d4agVbBVnDhwaWxeufS9hvsG3zAdPMOsLrPVEiFXbbKkUVO983yVB/cxGcHsYV1ZegAdToHNShXsVRx+RLvqP2WlxsozHcmKbOL9ymByrM4/ZDpJLuf0Cvwrg4rxH9EP116sSx7SrlceCLLi2Abyf81ambm9gfvxxXXVUMn1qK9WryKkH2DhNbIRFsqSztvIlna7tHCOGvlHu14tiRseAFmeWCuMQtEBQtT8KtWRhToeJgrk+VGOz4N9SPDQA+5HYDNT0ZxOxLP4LwUKL69ABwHH6/dZMieZrlweti9kKsK4Tn27Pk8i/EpHjksDUTG7g5xBsr+0xGa/0Qh8bEGvmTLt6PG6CPmAobnFmDIJcXRcL9/Zd88PUU7D6aapVONoEZMv+CbP1CnsCs0dMUjLlvZTvgA4F6WZ7PtvSFoHJ/w4TlrFSixMXzqKkI8btY/0QpqvajQNGj6ACKjbxAFbjXFxi0nkP7s0ERNzu6JhehVM9IuYXB76SAXYBOFIhDZBcEzdiZb8e1vkT07ybr==";

    public static String encryptWithLocalPublicKey(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The public key is Base64 of an X.509 SubjectPublicKeyInfo, as X509EncodedKeySpec
            // expects.
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(LOCAL_PUBLIC_KEY))));
            // Text becomes UTF-8 bytes before encryption, and the ciphertext goes out as one-line
            // Base64.
            return Base64.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // The cause is kept, so the stack trace shows which step failed, e.g. a bad key or too
            // long an input.
            throw new IllegalStateException("RSA encrypt failed", e);
        }
    }

    public static String decryptWithLocalPrivateKey(String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The private key is Base64 of a PKCS#8 structure, as PKCS8EncodedKeySpec expects.
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(LOCAL_PRIVATE_KEY))));
            // Input is Base64 ciphertext; a padding mismatch makes doFinal throw, which ends up as
            // an IllegalStateException.
            return new String(cipher.doFinal(Base64.decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("RSA decrypt failed", e);
        }
    }
}
