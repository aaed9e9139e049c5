/*
 * Renders FreeMarker templates that create the Fckeditor class with ?new() and call it as a
 * directive, then checks the markup it writes and its errors for bad parameters, all without a web
 * server. Each render uses a new Configuration whose handler rethrows template errors, so a bad
 * call reaches the test as a TemplateException.
 */
package net.drarara.v3.component.fckeditor.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;

import org.junit.Test;

public class FckeditorTest {
	private static String render(String call) throws Exception {
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_34);
		cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		// Rethrown errors are not logged as well, which keeps the expected failures quiet.
		cfg.setLogTemplateExceptions(false);
		Template template = new Template("t", new StringReader(
				"<#assign fckeditor = \"net.drarara.v3.component.fckeditor.tag.Fckeditor\"?new()>" + call), cfg);
		StringWriter out = new StringWriter();
		template.process(Collections.emptyMap(), out);
		return out.toString();
	}

	@Test
	public void perCallValuesOverrideTheDefaults() throws Exception {
		// Each value given here replaces its default: basePath follows contextPath in the src,
		// inputName names the hidden field, and instanceName sets that field's id and the iframe
		// id.
		assertEquals("<input type='hidden' name='body' id='e' value='' /><iframe id=\"e_Frame\" height=\"50\""
				+ " src=\"/app/js/fck/editor/fckeditor.html?InstanceName=e&amp;Toolbar=Basic\" frameBorder=0 width=\"60\" scrolling=no> </iframe>",
				render("<@fckeditor instanceName='e' contextPath='/app' basePath='/js/fck' width='60' height='50' toolbarSet='Basic' inputName='body'/>"));
	}

	@Test
	public void aBodyReplacesTheMarkup() throws Exception {
		// With a body present, only the body text is written.
		assertEquals("mine", render("<@fckeditor instanceName='e' contextPath='/app'>mine</@fckeditor>"));
	}

	@Test
	public void missingOrBlankParametersStopTheTemplate() throws Exception {
		// Each row pairs a call with a fragment that its error message must contain: a missing
		// instanceName, a blank one, and a missing contextPath.
		String[][] cases = {
				{"<@fckeditor contextPath='/app'/>", "参数'instanceName'必须存在"},
				{"<@fckeditor instanceName=' ' contextPath='/app'/>", "参数'instanceName'不能为空！"},
				{"<@fckeditor instanceName='e'/>", "参数'contextPath'必须存在"}};
		for (String[] c : cases) {
			try {
				render(c[0]);
				// Reached only when the render returned normally instead of failing.
				fail(c[0]);
			} catch (TemplateException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
			}
		}
	}
}
