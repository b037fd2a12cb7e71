// Stand-in for the web application that hosts the applet's page: it serves the document to sign,
// takes the signed result and the remembered PIN, and is the RFC 3161 timestamp authority (POST /tsa).
// Run: java -cp "target/lib/*" stubs/WebServer.java <port> <folder>; it listens on 127.0.0.1 only.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class WebServer {

  private static final long DAY = 24L * 60 * 60 * 1000;

  private final Path folder;

  private final AtomicLong serial = new AtomicLong();

  private final TimeStampResponseGenerator timestamps;


  WebServer(Path folder) throws Exception {
    this.folder = folder;

    // the authority's key and certificate, made anew at each start
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair keys = generator.generateKeyPair();
    X500Name name = new X500Name("CN=Znacznik czasu, O=Brasalor, C=PL");
    long now = System.currentTimeMillis();
    // The timestamp authority's certificate is self-signed and generated again at every start,
    // with the start time in milliseconds as its serial. Unlike a real RFC 3161 authority, whose
    // certificate is stable and issued by a CA, tokens from an earlier run do not match the
    // current certificate.
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
        new Date(now - DAY), new Date(now + 365 * DAY), name, keys.getPublic());
    builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
    X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));

    TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
        new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), certificate),
        new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
        new ASN1ObjectIdentifier("1.2.3.4.1"));
    tokens.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
    timestamps = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
  }

  public static void main(String[] args) throws Exception {
    WebServer web = new WebServer(Paths.get(args[1]));
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
        Integer.parseInt(args[0])), 0);
    server.createContext("/", web::handle);
    server.start();
    System.out.println("WebServer on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    byte[] body = exchange.getRequestBody().readAllBytes();
    byte[] answer = new byte[0];
    int status = 200;
    try {
      if (exchange.getRequestMethod().equals("GET")) {
        Path file = folder.resolve(path.substring(1));
        if (Files.isRegularFile(file)) {
          answer = Files.readAllBytes(file);
        } else {
          status = 404;
        }
      } else if (path.equals("/tsa")) {
        answer = timestamps.generate(new TimeStampRequest(body), BigInteger.valueOf(serial.incrementAndGet()),
            new Date()).getEncoded();
        exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
      } else {
        // Every POST except /tsa, whatever its path, is stored the same way, as the next numbered
        // .xml file.
        save(body);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      status = 500;
    }
    System.out.println(exchange.getRequestMethod() + " " + path + " " + status);
    exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
    exchange.getResponseBody().write(answer);
    exchange.close();
  }

  /**
   * Saves a posted body as the next numbered file in received/.
   */
  private synchronized void save(byte[] body) throws IOException {
    Path received = Files.createDirectories(folder.resolve("received"));
    int number = 1;
    while (Files.exists(received.resolve(number + ".xml"))) {
      number++;
    }
    Files.write(received.resolve(number + ".xml"), body);
  }

}
