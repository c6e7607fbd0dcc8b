/*
 * Runs the localization tool in a child JVM against a throwaway install tree that install()
 * builds: two web pages, a task definition naming them, one dictionary page.xml and a messages
 * file. The child gets the temp folder as cordys.install.dir and starts inside its
 * chineseLocalization folder. The web/... source paths point into the install's web folder, not
 * the working folder. Each test then reads the files back to see what was translated, backed up or
 * copied.
 */
package com.britetor.apptoolkit.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the tool as its users do: its own JVM, started in <install>/chineseLocalization.
 */
class LocalizationTest {

    /**
     * Only Save directly after <title> matches the dictionary location, so the bold Save must stay
     * as it is.
     */
    private static final String PAGE = "<html><title>Save</title><b>Save</b></html>";

    /**
     * Returns the chineseLocalization folder; the second task's source is a parameter, so a test
     * can point it at a file that does not exist.
     */
    private static Path install(Path dir, String secondSrcFile) throws Exception {
        Path loc = Files.createDirectories(dir.resolve("chineseLocalization"));
        Files.createDirectories(loc.resolve("message"));
        Files.createDirectories(dir.resolve("web"));
        Files.write(dir.resolve("web/page.html"), PAGE.getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("web/other.html"), "<title>Save</title>".getBytes(StandardCharsets.UTF_8));
        Files.write(loc.resolve("LocalizationTaskDefinition.xml"), ("<tasks>"
                + "<task id=\"1\"><srcFile encoding=\"UTF-8\">web/page.html</srcFile><mappingFile>page.xml</mappingFile></task>"
                + "<task id=\"2\"><srcFile encoding=\"UTF-8\">" + secondSrcFile + "</srcFile><mappingFile>page.xml</mappingFile></task>"
                + "</tasks>").getBytes(StandardCharsets.UTF_8));
        // One dictionary entry: Save found at the <title>Save location is replaced by the Chinese
        // word; both tasks use this mapping file.
        Files.write(Files.createDirectories(loc.resolve("dictionary")).resolve("page.xml"),
                "<tasks><task><location>&lt;title&gt;Save</location><old>Save</old><new>保存</new></task></tasks>"
                        .getBytes(StandardCharsets.UTF_8));
        Files.write(loc.resolve("message/Messages.xml"), "<messages/>".getBytes(StandardCharsets.UTF_8));
        return loc;
    }

    /**
     * Returns the child's exit code; inheritIO sends the child's output to this JVM's console.
     */
    private static int run(Path install, String arg) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dcordys.install.dir=" + install,
                "-cp", System.getProperty("java.class.path"), Localization.class.getName(), arg)
                .directory(install.resolve("chineseLocalization").toFile()).inheritIO().start();
        return p.waitFor();
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void appliesTheDictionaryAndCopiesTheMessages(@TempDir Path dir) throws Exception {
        install(dir, "web/other.html");

        assertEquals(0, run(dir, "a"));

        assertEquals("<html><title>保存</title><b>Save</b></html>", read(dir.resolve("web/page.html")));
        assertEquals("<title>保存</title>", read(dir.resolve("web/other.html")));
        // Before page.html is rewritten, its first content is kept under TranslationFile_bak in
        // the working folder.
        assertEquals(PAGE, read(dir.resolve("chineseLocalization/TranslationFile_bak/page.html")));
        // Messages.xml is copied from chineseLocalization/message to <install>/localization.
        assertEquals("<messages/>", read(dir.resolve("localization/Messages.xml")));
    }

    @Test
    void aFailingTaskRollsBackTheFinishedOnes(@TempDir Path dir) throws Exception {
        install(dir, "web/missing.html");

        // The exit code is not checked; only that page.html has its first content back and that no
        // messages were copied.
        run(dir, "a");

        assertEquals(PAGE, read(dir.resolve("web/page.html")));
        assertEquals(false, new File(dir.toFile(), "localization/Messages.xml").exists());
    }

    @Test
    void aTaskIdRunsOnlyThatTask(@TempDir Path dir) throws Exception {
        install(dir, "web/other.html");

        // Argument 2 runs only the task with id 2, while a runs every task.
        assertEquals(0, run(dir, "2"));

        assertEquals(PAGE, read(dir.resolve("web/page.html")));
        assertEquals("<title>保存</title>", read(dir.resolve("web/other.html")));
    }
}
