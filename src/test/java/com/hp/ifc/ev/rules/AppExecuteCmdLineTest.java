/*
 * Checks parse on literal command lines and runs a real shell task through
 * AppExecuteExternalDataUpdate to see the arguments it receives.
 */
package com.hp.ifc.ev.rules;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* A rule's command line splits at blanks outside double quotes; quotes keep blanks and empty arguments; a value of the item stays one argument */
class AppExecuteCmdLineTest {

	@Test
	void quotedPartsStayWhole() {
		// The two blanks after the first part yield no empty argument because part is null between
		// them, while the trailing pair of quotes creates an empty part.
		assertArrayEquals(new String[] {"/opt/sd tools/notify", "--id=42", "Printer down", ""},
			AppExecuteCmdLine.parse("\"/opt/sd tools/notify\"  --id=42 \"Printer down\" \"\""));
		// A quote inside a token only switches quoting, so the blank stays and the token is joined
		// as one argument.
		assertArrayEquals(new String[] {"--name=John Smith"}, AppExecuteCmdLine.parse("--name=\"John Smith\""));
		// Only blanks give no parts, and parse returns null.
		assertNull(AppExecuteCmdLine.parse("   "));
	}

	@Test
	void theTaskOfAnExternalDataUpdateGetsTheValueOfTheCallAsOneArgument(@TempDir Path dir) throws Exception {
		AppEvaluateConditionTest.logOn();
		Path script = dir.resolve("task.sh");
		// The script writes each argument it gets on its own line to args beside itself.
		Files.writeString(script, "printf '%s\\n' \"$@\" > \"$(dirname \"$0\")/args\"\n");
		IAppEntity call = AppEvaluateConditionTest.session.getEntityHome(AppExecuteDataUpdateTest.CALL)
			.openNew(new AppAttributeSelection(AppExecuteDataUpdateTest.DESCRIPTION));
		call.setValue(AppExecuteDataUpdateTest.DESCRIPTION, "Printer \"P 12\" jams");
		AppRuleExternalUpdateInfo action = new AppRuleExternalUpdateInfo("sh \"" + script + "\"", new AppRuleParameterInfo[] {
			new AppRuleParameterInfo("--call=", new AppOID[] {new AppOID(AppExecuteDataUpdateTest.DESCRIPTION)}) });

		AppExecuteExternalDataUpdate.execute(false, action, 0L, "task rule", AppEvaluateConditionTest.session, call, true);

		// The value's quotes and blank survive as one argument because fill wraps it with keep
		// before parse.
		assertEquals(List.of("--call=Printer \"P 12\" jams"), Files.readAllLines(dir.resolve("args")));
	}
}
