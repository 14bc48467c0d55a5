/*
 * Checks ServletUtils downloads against a mock response in a temporary folder. Several files are
 * zipped together even when two share a name, and a missing single file gives a 404 status.
 */
package cn.com.quaralio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Downloads: one file as it is (reports, map exports), several files as one zip (documents of several folders).
 */
public class ServletUtilsTest {

    /**
     * The rule gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filesOfTheSameNameInTwoFoldersAreBothInTheZip() throws Exception {
        // Same file name in two folders, so both entries only survive if the zip keeps them apart.
        File first = write(folder.newFolder("a"), "plan.txt", "first");
        File second = write(folder.newFolder("b"), "plan.txt", "second");
        MockHttpServletResponse response = new MockHttpServletResponse();

        ServletUtils.writeFilesToResponse(response, Arrays.asList(first.getPath(), second.getPath()));

        List<String> contents = new ArrayList<>();
        // The response body is read back as a zip; readAllBytes reads the current entry up to its
        // end.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            while (zip.getNextEntry() != null) {
                contents.add(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Contents are expected in the order the paths were given.
        assertEquals(Arrays.asList("first", "second"), contents);
    }

    @Test
    public void aMissingFileIsNotFoundRatherThanAnEmptyDownload() {
        MockHttpServletResponse response = new MockHttpServletResponse();

        // The file was never created under the temporary root.
        ServletUtils.writeFileToResponse(response, new File(folder.getRoot(), "gone.pdf").getPath());

        assertEquals(HttpServletResponse.SC_NOT_FOUND, response.getStatus());
    }

    private static File write(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
