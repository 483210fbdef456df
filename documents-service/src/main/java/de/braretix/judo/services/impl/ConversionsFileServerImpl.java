package de.braretix.judo.services.impl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Serves the files of the converted directory under {@code /conversions/**}.
 */
@Configuration
public class ConversionsFileServerImpl implements WebMvcConfigurer {

	@Value("${services.filecache.converted_dir}")
	private String _convertedDir;

	@Override
	public void addResourceHandlers(final ResourceHandlerRegistry registry) {
		// Without the trailing slash, Spring would treat the last path segment as a file name
		// rather than a directory.
		registry
			.addResourceHandler("/conversions/**")
			.addResourceLocations("file:" + _convertedDir + "/");
	}
}
