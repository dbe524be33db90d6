/*
 * Stand-in for the miner programs EasyMiner drives (bfgminer, cgminer; not in Debian) and for the
 * mining devices attached to them. It takes the command line EasyMiner writes (-o POOL and -O
 * USER:PASS per pool, --api-listen, --api-allow W:127.0.0.1:4028), logs to stderr, and reads its
 * devices from the file named by -Dftdi.devices, one a line: NAME ID TEMPERATURE (e.g. BFL 0 47.5).
 * Pools are only logged: no pool is contacted. Each device hashes for real on its own thread
 * (double SHA-256 over a counter, half of the time, so the machine stays usable) and reports the
 * rate it measured. The API on 127.0.0.1:4028 answers devs, quit, restart and pgaidentify|N in the
 * miner API's text form (sections split by |, fields key=value split by ",", ended by NUL).
 * It names its process after -Dminer.name (as tasklist / taskkill see it) and reports the version
 * from the first line of NEWS.txt in -Dminer.home. Started by the launcher beside it.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class Miner {

    private static final String NAME = System.getProperty("miner.name", "bfgminer");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static volatile List<Device> devices = new ArrayList<>();
    private static int pools;

    static class Device extends Thread {
        final String name, id;
        final double temperature;
        final long started = System.nanoTime();
        final AtomicLong hashes = new AtomicLong();
        volatile boolean running = true;

        Device(String name, String id, double temperature) {
            this.name = name;
            this.id = id;
            this.temperature = temperature;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                byte[] header = new byte[80];
                long nonce = 0;
                while (running) {
                    long busyUntil = System.nanoTime() + 50_000_000L;
                    while (System.nanoTime() < busyUntil) {
                        for (int i = 0; i < 1000; i++, nonce++) {
                            for (int b = 0; b < 8; b++) {
                                header[72 + b] = (byte) (nonce >>> (8 * b));
                            }
                            sha256.digest(sha256.digest(header));
                        }
                        hashes.addAndGet(1000);
                    }
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                log(name + " " + id + ": " + e);
            }
        }

        double megaHashesPerSecond() {
            return hashes.get() / ((System.nanoTime() - started) / 1e9) / 1e6;
        }
    }

    public static void main(String[] args) throws Exception {
        try {
            Files.writeString(Path.of("/proc/self/comm"), NAME);
        } catch (IOException e) {
            // the process keeps the name "java"
        }
        log(NAME + " " + version() + " started: " + String.join(" ", args));
        boolean api = false;
        for (int i = 0; i < args.length; i++) {
            // Only -o, -O and --api-listen are read and every other option, --api-allow included,
            // is skipped; pools are only logged, whereas bfgminer and cgminer connect to them and
            // mine for them.
            if (args[i].equals("-o") && i + 1 < args.length) {
                log("Pool " + pools++ + ": " + args[++i]);
            } else if (args[i].equals("-O") && i + 1 < args.length) {
                log("Pool " + (pools - 1) + " user: " + args[++i]);
            } else if (args[i].equals("--api-listen")) {
                api = true;
            }
        }
        startDevices();
        if (api) {
            new Thread(Miner::serveApi).start();
        }
        while (true) {
            Thread.sleep(10_000);
            double total = 0;
            for (Device device : devices) {
                total += device.megaHashesPerSecond();
            }
            log(String.format(Locale.ROOT, "(avg):%.3fMh/s | A:0 R:0 HW:0 | %d device(s)", total, devices.size()));
        }
    }

    private static void startDevices() throws IOException {
        for (Device device : devices) {
            device.running = false;
        }
        List<Device> found = new ArrayList<>();
        String file = System.getProperty("ftdi.devices");
        if (file != null && new File(file).isFile()) {
            for (String line : Files.readAllLines(Path.of(file))) {
                String[] cells = line.trim().split("\\s+");
                if (cells.length == 3) {
                    found.add(new Device(cells[0], cells[1], Double.parseDouble(cells[2])));
                }
            }
        }
        if (found.isEmpty()) {
            log("All devices disabled, cannot mine!");
            System.exit(1);
        }
        for (Device device : found) {
            log("PGA " + found.indexOf(device) + ": " + device.name + " " + device.id + " found, mining");
            device.start();
        }
        devices = found;
    }

    private static void serveApi() {
        try (ServerSocket server = new ServerSocket(4028, 10, InetAddress.getLoopbackAddress())) {
            log("API running in IP access mode on port 4028");
            while (true) {
                try (Socket client = server.accept()) {
                    byte[] buffer = new byte[8192];
                    InputStream in = client.getInputStream();
                    int read = in.read(buffer);
                    String command = read < 0 ? "" : new String(buffer, 0, read, StandardCharsets.US_ASCII).trim();
                    String reply = answer(command);
                    client.getOutputStream().write((reply + "\0").getBytes(StandardCharsets.US_ASCII));
                    client.getOutputStream().flush();
                    if (command.equals("quit")) {
                        client.close();
                        log("Shutdown signal received.");
                        System.exit(0);
                    }
                }
            }
        } catch (IOException e) {
            log("API failed: " + e);
            System.exit(1);
        }
    }

    private static String answer(String command) throws IOException {
        String[] parts = command.split("\\|", 2);
        switch (parts[0]) {
        case "devs": {
            List<Device> current = devices;
            StringBuilder reply = new StringBuilder(status("S", 9, current.size() + " PGA(s)"));
            for (int i = 0; i < current.size(); i++) {
                Device device = current.get(i);
                double rate = device.megaHashesPerSecond();
                // Accepted, Rejected and Hardware Errors are always 0, as in the periodic log
                // line, and MHS 5s repeats the average since the device started, while bfgminer
                // and cgminer count shares and report a rate over recent seconds.
                reply.append(String.format(Locale.ROOT, "PGA=%d,Name=%s,ID=%s,Enabled=Y,Status=Alive,Temperature=%.2f,"
                        + "MHS av=%.3f,MHS 5s=%.3f,Accepted=0,Rejected=0,Hardware Errors=0,Total MH=%.4f,"
                        + "Device Elapsed=%d|", i, device.name, device.id, device.temperature, rate, rate,
                        device.hashes.get() / 1e6, (System.nanoTime() - device.started) / 1_000_000_000L));
            }
            return reply.toString();
        }
        case "quit":
            return "BYE";
        case "restart":
            log("Restart requested: reading the devices again");
            // Unlike cgminer's restart command, which restarts the miner program, this stops the
            // device threads and reads the device file again in the same process.
            startDevices();
            return status("S", 7, "RESTART");
        case "pgaidentify": {
            List<Device> current = devices;
            int pga = parts.length > 1 && parts[1].matches("[0-9]+") ? Integer.parseInt(parts[1]) : -1;
            if (pga < 0 || pga >= current.size()) {
                return status("E", 30, "Invalid PGA id " + (parts.length > 1 ? parts[1] : ""));
            }
            log("PGA " + pga + ": " + current.get(pga).name + " " + current.get(pga).id + " identify: blinking LED");
            return status("I", 78, "Identify command sent to PGA" + pga);
        }
        default:
            return status("E", 14, "Invalid command");
        }
    }

    private static String status(String code, int number, String message) throws IOException {
        return "STATUS=" + code + ",When=" + System.currentTimeMillis() / 1000 + ",Code=" + number + ",Msg=" + message
                + ",Description=" + NAME + " " + version() + "|";
    }

    private static String version() throws IOException {
        Path news = Path.of(System.getProperty("miner.home", "."), "NEWS.txt");
        return Files.isRegularFile(news) ? Files.readAllLines(news).get(0).replaceAll(".*?([0-9]+\\.[0-9]+\\.[0-9]+).*", "$1")
                : "unknown";
    }

    private static synchronized void log(String message) {
        System.err.println("[" + LocalDateTime.now().format(TIME) + "] " + message);
        System.err.flush();
    }
}
