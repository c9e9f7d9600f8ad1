package com.np.ImageUploader.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The starter runs npoffapp.jar (class NpImageUploader) in a new VM with the
 * heap size of createJavaArguments. Runs after the package phase in the build
 * folder, where npoffapp.jar and lib/ are.
 */
public class NpImageUploaderStarterIT
{

	@Test
	public void starterRunsTheProgramInANewVm() throws Exception
	{
		assertTrue(new File("npoffapp.jar").exists());
		Files.copy(new File("../app.properties").toPath(), new File("app.properties").toPath(),
			StandardCopyOption.REPLACE_EXISTING);

		NpImageUploaderStarter.main(new String[0]);

		// The child is matched by the main class name in its command line. Where commandLine is
		// unavailable, no child matches.
		Optional<ProcessHandle> child = ProcessHandle.current().children()
			.filter(p -> p.info().commandLine().orElse("").contains("com.np.ImageUploader.core.NpImageUploader"))
			.findFirst();
		assertTrue(child.isPresent());
		try
		{
			String cmd = child.get().info().commandLine().get();
			assertTrue(cmd.contains("-cp npoffapp.jar"), cmd);
			List<String> jvmArgs = NpImageUploaderStarter.createJavaArguments();
			// Every argument from createJavaArguments, such as the heap size, must appear in the
			// child's command line.
			for(String arg : jvmArgs)
				assertTrue(cmd.contains(arg), cmd);
			assertTrue(child.get().isAlive());
		}
		finally
		{
			// Descendants first, then the child itself, so no started process outlives the test.
			child.get().descendants().forEach(ProcessHandle::destroy);
			child.get().destroy();
		}
	}

}
