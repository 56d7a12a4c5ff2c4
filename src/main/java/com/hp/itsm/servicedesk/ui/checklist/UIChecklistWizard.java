/*
 * Collects answers to the questions of one checklist and appends them as formatted text to an
 * attribute of the entity given to the constructor. SelectChecklistPage finds a checklist from one
 * of three sources and calls setCurrentChecklist. That call loads the shared questions array, adds
 * QuestionPage instances until there is one per question, and links each page to its question and
 * the next one. Each QuestionPage shows its Question when activated and copies input back on
 * validate, and performFinish combines every Question into text for the entity.
 */
package com.hp.itsm.servicedesk.ui.checklist;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.fld.AppTreeField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page 0 is always the checklist selection page, and from index 1 on each page i shows
 * questions[i-1]. Pages are only ever added, so after switching to a shorter checklist some
 * trailing pages hold no question.
 */
public class UIChecklistWizard extends AppWizard {
    /**
     * Entity that receives the answers in performFinish and whose service and classification
     * preselect a checklist.
     */
    private IAppEntity entity;
    /**
     * Questions of the current checklist in display order. This is null until a checklist has been
     * chosen, and afterwards it is an array that may be empty.
     */
    private Question[] questions;
    /**
     * Checklist whose questions are loaded, compared against each new selection so questions are
     * reloaded only when the choice really changes.
     */
    private AppOID currentChecklist;
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
	public UIChecklistWizard(IAppEntity ent){
		super("");
		setTitle(null);
		this.entity = ent;
		addPage(new SelectChecklistPage());
		// One question page exists from the start, and setCurrentChecklist adds more as needed.
		addPage(new QuestionPage(0));
	}
	
	/**
	 * Builds one text block per answered question and appends it to the entity's existing value. A
	 * question with non-empty typed text contributes its description and "> " plus the text.
	 * Otherwise, when yes or no was picked, it contributes the description, "> " plus the yes or
	 * no label and, if that choice has a suggestion, a label line and "> " plus the suggestion.
	 * Questions left as not applicable with no text are skipped. Returns false, keeping the wizard
	 * open, when the write fails and the user declines, or on any other error.
	 */
	@Override
	public boolean performFinish() {
	    String answers;
	    try {
    	    answers = "";
    	    // Add ticked question and answers to question
    	    if(questions != null){
        	    for(int i=0; i<questions.length; i++){
        	        Question q = questions[i];
        	        // Write out any questions that have been filled in.
        	        if(q.getAnswer() != null && q.getAnswer().length() > 0){
        	            // Entries are joined by one line separator with none before the first. For
        	            // example, a typed "ok" for Q1 and a yes for Q2 give "Q1", "> ok", "Q2",
        	            // then "> " plus the yes label, on four lines.
        	            if(answers.length() > 0){
        	                answers += LINE_SEPARATOR;
        	            }
        	            answers += q.getDescription();
        	            answers += LINE_SEPARATOR;
        	            answers += "> ";
        	            answers += q.getAnswer();
        	        } else if(q.getYes() || q.getNo()){
                        if(answers.length() > 0){
                            answers += LINE_SEPARATOR;
                        }
                        answers += q.getDescription();
                        answers += LINE_SEPARATOR;
                        answers += "> ";
                        answers += q.getYes() ? AppUIManager.getLabelText(1116405761L) : AppUIManager.getLabelText(1116405762L);
                        String suggestion = q.getYes() ? q.yesSuggestion : q.noSuggestion;
                        // If they guy clicked on yes or no put the appropriate suggestion into the answer
                        if(suggestion != null && suggestion.length() > 0){
                            answers += LINE_SEPARATOR;
                            answers += AppUIManager.getLabelText(281483958944480L);
                            answers += LINE_SEPARATOR;
                            answers += "> ";
                            answers += suggestion;
                        }
        	        }
        	    }
    	    }
    	    // Nothing is written when no question was answered, which leaves the entity's value
    	    // untouched.
    	    if(answers != null && answers.length() > 0){
        		String oldSolution = entity.getValueAsString(new AppOID(738983997));
        		if (oldSolution == null) {
        			oldSolution = "";
        		} else {
        		    // An existing value gets a separator so the new answers start on their own
        		    // line. A null value adds nothing, so "old" becomes "old", a newline and the
        		    // answers, while null becomes the answers alone.
        		    oldSolution += LINE_SEPARATOR;
        		}
                answers = oldSolution + answers;
                // Any failure of the first write leads to a confirmation dialog instead of an
                // immediate error.
                try {
                    entity.setValue(738983997, answers);
                } catch (Throwable th) {
                    // Only a confirmation result of 3 continues. The text is then cut to the
                    // attribute's maximum length and written again, but only when it is actually
                    // longer than that, and any other result aborts the finish.
                    if (AppMessageBox.showConfirm(getWindowTitle(), 281485107921935L, new Object[0]) == 3) {
                        int max = AppObjectModel.getAttributeInfo(new AppOID(738983997)).getMaxLength();
                        if (answers.length() > max) {
                            answers = answers.substring(0,max);
                            entity.setValue(738983997, answers);
                        }
                    } else {
                        return false;
                    }
                }
    	    }
	    } catch (Throwable th) {
	        // Errors from reading the old value, from the dialogs or from the retried write all
	        // end here, where the error is shown and the wizard stays open.
	        AppMessageBox.showError(th);
	        return false;
	    }
		return true;
	}

    //////////////////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    //////////////////////////////////////////////////////////////////////////////////////
    @Override
	protected Image getShellImage() {
        return AppUIManager.getImageProvider().getImage("Checklist",16);
	}

	@Override
	protected Image getWizardImage() {
	    return AppUIManager.getImageProvider().getImage("wizard/WizardChecklist");
	}

    //////////////////////////////////////////////////////////////////////////////////////
    // Helper methods
    //////////////////////////////////////////////////////////////////////////////////////
    protected void setCurrentChecklist(AppOID oid){
        // Check if we have something to do
        if(oid != null && !AppUtilities.equals(currentChecklist, oid)){
            // Store current checklist instance
            currentChecklist = oid;
            // Reload questions
            this.questions = loadQuestions(oid);
            
            // Set the title to include the name of the checklist.
            setTitle(oid);
            // Add question pages until there is one for every question
            int pagesToAdd = this.questions.length - (super.getPageCount()-1);
            // The selection page takes one slot, so there are getPageCount()-1 question pages.
            // With 3 questions and pages [select, question.0], this adds question.1 and
            // question.2. When there are already more question pages than questions the count is
            // negative and nothing is added.
            for(int i=0; i<pagesToAdd; i++){
                 addPage(new QuestionPage(i+1));
            }
            // Pass questions to the corresponding question pages
            IWizardPage[] pages = super.getPages();
            // The last question gets a null next question, which makes its page return no next
            // page and so ends the wizard there.
            Question q;
            for(int i=1; i<=questions.length; i++){
                q = questions[i-1];
                // allocate the actual question
                ((QuestionPage)pages[i]).setQuestion(q);
                // Also pass over the next question so that we know when
                // we cannot perform a tick and continue with the next
                // question.
                if(i < questions.length){
                    ((QuestionPage)pages[i]).setNextQuestion(questions[i]);
                } else {
                    ((QuestionPage)pages[i]).setNextQuestion(null);
                }
            }
            // Remove questions from all question pages left over from a previous checklist
            for(int i=questions.length+1; i<pages.length; i++){
                ((QuestionPage)pages[i]).setQuestion(null);
                ((QuestionPage)pages[i]).setNextQuestion(null);
            }
        }
        // Runs even when the checklist is null or unchanged, so every question page saves its
        // input again the next time it is validated.
        setPagesNotValidated();
    }
    /**
     * Clears the validated flag on each question page so their input is saved again on the next
     * validation.
     */
    private void setPagesNotValidated(){
        IWizardPage[] pages = super.getPages();
        for(IWizardPage p : pages){
            if(p instanceof QuestionPage){
                ((QuestionPage)p).setValidated(false);
            }
        }
    }
    /**
     * A null oid gives the plain wizard title. Otherwise the checklist's name is loaded and
     * appended after " - ", and when the lookup does not return exactly one record the title is
     * left as it was.
     */
    private void setTitle(AppOID oid){
        if(oid == null){
            setWindowTitle(AppUIManager.getLabelText(281483958944477L));
        } else {
            // Get name of the currently selected checklist.
            AppEntityHome home = AppUIManager.getSession().getEntityHome(281483904942813L);
            AppAttributeSelection selection = new AppAttributeSelection(281478465519712L);
            AppWhere where = new AppWhere(21,oid);
            AppRecordset recordset = home.load(selection,where);
            if(recordset != null && recordset.getRecordCount() == 1){
                String name = recordset.getField(0).getString();
                setWindowTitle(AppUIManager.getLabelText(281483958944477L) + " - " + name);
            }
        }
    }
    
    /**
     * Retrieves all questions on a given checklist.
     * @param oid Instance oid of the checklist
     * @return Sorted array of questions.
     */
    private static Question[] loadQuestions(AppOID oid){
        // Loads five attributes of every question of the checklist. The first is used only as the
        // sort key, and the other four fill the description, the button flag and the yes and no
        // suggestions.
        AppEntityHome home = AppUIManager.getSession().getEntityHome(281483914117853L);
        AppAttributeSelection selection = new AppAttributeSelection();
        selection.putValue(281483914117860L);
        selection.putValue(281483914117859L);
        selection.putValue(281483914117856L);
        selection.putValue(281483914117857L);
        selection.putValue(281483914117858L);
        AppWhere where = new AppWhere(281483914117854L,oid);
        AppRecordset recordset = home.load(selection,where);
        if(recordset.getRecordCount() > 0){
            List<Question> questionList = new ArrayList<Question>();
            // Sort questions on the first selected attribute
            recordset.setSort(new int[] {0});
            // The field handles are fetched once and read again on each pass after moveNext
            // advances the record.
            AppField description, buttonsQuestion, yesSuggestion, noSuggestion;
            description = recordset.getField(1);
            buttonsQuestion = recordset.getField(2);
            yesSuggestion = recordset.getField(3);
            noSuggestion = recordset.getField(4);
            for(int i=0; i<recordset.getRecordCount(); i++){
                // The id is the question's zero-based position after sorting, which QuestionPage
                // shows as position+1 of the total.
                questionList.add(new Question(i,description.getString(),buttonsQuestion.getBoolean(),yesSuggestion.getString(),noSuggestion.getString()));
                recordset.moveNext();
            }
            return questionList.toArray(new Question[questionList.size()]);
        }
        // An empty checklist yields a zero-length array rather than null, which
        // setCurrentChecklist and checkCompletion rely on when reading its length.
        return new Question[0];
    }

    /**
     * Holds one question's definition and the user's input for it. The id, description, button
     * flag and suggestions are fixed at construction, while answer, yes and no are filled by
     * QuestionPage.save and read by performFinish.
     */
    private static class Question {
        private int id;
        private String description;
        private boolean buttonsQuestion;
        private String yesSuggestion;
        private String noSuggestion;
        
        /**
         * Typed answer. The getter turns null into an empty string, so callers only need a length
         * check.
         */
        private String answer;
        /**
         * yes and no mirror the two radio buttons, and both false means not applicable was
         * selected.
         */
        private boolean yes;
        private boolean no;
        
        public Question(int id, String description, boolean buttonsQuestion, String yesSuggestion, String noSuggestion){
            this.id = id;
            this.description = description;
            this.buttonsQuestion = buttonsQuestion;
            this.yesSuggestion = yesSuggestion;
            this.noSuggestion = noSuggestion;
        }
        public int getID(){
            return this.id;
        }
        public String getDescription(){
            return this.description == null ? "" : this.description;
        }
        public boolean getButtonsQuestion(){
            return this.buttonsQuestion;
        }
        public String yesSuggestion(){
            return this.yesSuggestion == null ? "" : this.yesSuggestion;
        }
        public String noSuggestion(){
            return this.noSuggestion == null ? "" : this.noSuggestion;
        }
        
        public void setAnswer(String answer){
            this.answer = answer;
        }
        public String getAnswer(){
            return this.answer == null ? "" : this.answer;
        }
        public void setYes(boolean yes){
            this.yes = yes;
        }
        public boolean getYes(){
            return this.yes;
        }
        public void setNo(boolean no){
            this.no = no;
        }
        public boolean getNo(){
            return this.no;
        }
        
    }

    /**
     * Page for a single question. It shows either a free-text field or yes, no and not applicable
     * radio buttons with read-only suggestion fields, switched through a StackLayout, and copies
     * the input back into its Question on validate.
     */
    final class QuestionPage extends AppWizard.AppWizardPage {
        public static final String PAGENAME = "question";
        
        private Question question;
        private Question nextQuestion;
        
        private Composite container;
        private Label questionText;
        private Label currentQuestionText;
            private AppMemoField answer;
            
            private Button rbYes;
                private AppMemoField suggestionYes;
            private Button rbNo;
                private AppMemoField suggestionNo;
            private Button rbNotApplicable;
        
        /**
         * The id only makes the page name unique. The question shown is set later through
         * setQuestion and does not come from id.
         */
        public QuestionPage(int id){
            super(PAGENAME+"."+id);
            setTitle(281483958944477L, new String[] {});
            // A question page is never set incomplete, so it never blocks finishing on its own.
            setPageComplete(true);
        }

        @Override
        public void initialize(){
            super.initialize();
        }
        
        /**
         * Refreshes all controls from the assigned question each time the page is shown, because
         * the same page object can be reused for another checklist. A page without a question
         * keeps its controls as they were.
         */
        @Override
        public void activate() {
            super.activate();
            // Set values
            if(question != null){
                super.setMessage(question.getDescription());
                questionText.setText(question.getDescription());
                // Shows the position as id+1 of the total, for example the label and "2/5" for the
                // second of five questions.
                currentQuestionText.setText("(" + AppUIManager.getLabelText(281483905008359L) + " " + (question.getID() + 1) + "/" + questions.length + ")");

                answer.setValue(question.getAnswer());
                rbYes.setSelection(question.getYes());
                rbNo.setSelection(question.getNo());
                // Not applicable is the state where neither yes nor no is stored.
                rbNotApplicable.setSelection(!question.getNo() && !question.getYes());
                suggestionNo.setValue(question.noSuggestion);
                suggestionYes.setValue(question.yesSuggestion);

                // Show either the yes/no buttons or the text answer
                ((StackLayout)container.getLayout()).topControl = question.getButtonsQuestion() ? rbYes.getParent() : answer.getParent();
                // A StackLayout only shows a new top control after layout runs again.
                container.layout(true);
                container.setFocus();
            }
            // Resetting the flag makes the next validation save this page's input even if it was
            // saved before.
            setValidated(false);
        }
        
        /**
         * Builds the question label with the position counter to its right, the stacked answer
         * area in the middle and the instructions at the bottom. The container attaches to the
         * question label above and the instructions below, so it takes the remaining height.
         */
        @Override
        protected final void createPageControls(final Composite parent) {
            // Create GUI controls
            // Construct question
            questionText = new Label(parent, SWT.LEFT);
            currentQuestionText = new Label(parent, SWT.RIGHT);
                // Placeholder text until activate fills in the real numbers.
                currentQuestionText.setText("(" + AppUIManager.getLabelText(281483905008359L) + " ##/###)");
            
            container = new Composite(parent,SWT.NONE);
            // Text based question
            Composite questionComposite = new Composite(container,SWT.NONE);
                answer = new AppMemoField(AppUIManager.getSession(),questionComposite, Integer.MIN_VALUE);
            // Button based question
            Composite buttonComposite = new Composite(container,SWT.NONE);

            rbYes = new Button(buttonComposite,SWT.RADIO);
                rbYes.setText(AppUIManager.getLabelText(1116405761L));
                suggestionYes = new AppMemoField(AppUIManager.getSession(),buttonComposite, Integer.MIN_VALUE);
                    suggestionYes.setReadonly(true);
            rbNo = new Button(buttonComposite,SWT.RADIO);
                rbNo.setText(AppUIManager.getLabelText(1116405762L));
                suggestionNo = new AppMemoField(AppUIManager.getSession(),buttonComposite, Integer.MIN_VALUE);
                    suggestionNo.setReadonly(true);
            rbNotApplicable = new Button(buttonComposite,SWT.RADIO);
                // Not applicable starts selected, matching a fresh Question with neither yes nor
                // no set.
                rbNotApplicable.setSelection(true);
                rbNotApplicable.setText(AppUIManager.getLabelText(281483958944482L));
            
            Label instructions = new Label(parent,SWT.LEFT);
                instructions.setText(AppUIManager.getLabelText(281483958944483L));
            
            // Create layouts
            container.setLayout(new StackLayout());
                questionComposite.setLayout(new FillLayout());
                parent.setLayout(new FormLayout());
                    buttonComposite.setLayout((new FormLayout()));
            FormData fd;
            // Start setting layout of components in the window
                // Question itself at the top left
                fd = new FormData();
                fd.left = new FormAttachment(0,0);
                fd.right = new FormAttachment(currentQuestionText,-10);
                fd.top = new FormAttachment(0,0);
                questionText.setLayoutData(fd);
                // Current question and total number of questions to the very right
                fd = new FormData();
                fd.top = new FormAttachment(0,0);
                fd.right = new FormAttachment(100,0);
                currentQuestionText.setLayoutData(fd);
                // Determine where the question and instructions part will be
                // positioned.
                fd = new FormData();
                fd.left = new FormAttachment(0,0);
                fd.bottom = new FormAttachment(100,0);
                fd.right = new FormAttachment(100,0);
                instructions.setLayoutData(fd);
                fd = new FormData();
                fd.left = new FormAttachment(0,0);
                fd.top = new FormAttachment(questionText,10);
                fd.bottom = new FormAttachment(instructions,-10);
                fd.right = new FormAttachment(100,0);
                container.setLayoutData(fd);
            
            // Next layout to position the suggestion part
                Point neededSize = rbNotApplicable.computeSize(-1, -1);
            
                // Radiobutton yes
                fd = new FormData();
                fd.left = new FormAttachment(0,0);
                fd.top = new FormAttachment(0,0);
                rbYes.setLayoutData(fd);
                    // Suggestion Yes
                    fd = new FormData();
                    // Both suggestion fields attach to the right edge of the not applicable
                    // button, so they start at the same x to the right of the radio buttons.
                    fd.left = new FormAttachment(rbNotApplicable,5);
                    fd.top = new FormAttachment(0,0);
                    fd.right = new FormAttachment(100,0);
                    // Ends the yes suggestion above the vertical middle, by half the radio button
                    // height plus 2 pixels. With a button 20 pixels high, it ends 12 pixels above
                    // the middle.
                    fd.bottom  = new FormAttachment(50,-((neededSize.y/2)+2));
                    suggestionYes.setLayoutData(fd);
                // Radiobutton no
                fd = new FormData();
                fd.left = new FormAttachment(0,0);
                fd.top = new FormAttachment(suggestionYes,5);
                rbNo.setLayoutData(fd);
                    // Suggestion No
                    fd = new FormData();
                    fd.left = new FormAttachment(rbNotApplicable,5);
                    fd.top = new FormAttachment(suggestionYes,5);
                    // The no suggestion fills from below the yes suggestion down to 5 pixels above
                    // the not applicable button, which sits at the bottom of the area.
                    fd.bottom = new FormAttachment(rbNotApplicable,-5);
                    fd.right = new FormAttachment(100,0);
                    suggestionNo.setLayoutData(fd);
                // Radiobutton not applicable
                fd = new FormData();
                fd.left = new FormAttachment(0,0);
                fd.bottom = new FormAttachment(100,0);
                rbNotApplicable.setLayoutData(fd);
        }
        private void setQuestion(Question question){
            this.question = question;
        }
        /**
         * Saves the input into the Question and always succeeds.
         */
        @Override
        public boolean validate(){
            save();
            return true;
        }
        /**
         * Pages after the last linked question are never reached, because that page returns null
         * here.
         */
        @Override
        public IWizardPage getNextPage(){
            // Determine if we're at the last question
            return this.nextQuestion == null ? null : super.getNextPage();
        }
        private void setNextQuestion(Question question){
            this.nextQuestion = question;
        }
        /**
         * Runs validate, and so save, when the page is not yet validated, so the input on this
         * page is also stored in its Question when the user goes back. A failure is shown as a
         * critical error and leaves the page not validated.
         */
        @Override
        public void onBackClick() {
          if(!isValidated()){
              try {
                if(validate()){
                    setValidated(true);
                } else {
                    setValidated(false);
                }
              } catch (Throwable e) {
                  AppMessageBox.showError(getShell().getText(), e, AppMessageBox.Type.OK,
                          AppMessageBox.Severity.CRITICAL, new AppMessageBox.Parameter[0]);
                  setValidated(false);
              }
          }
        }
        
        /**
         * Does nothing for a page without a question. The text and both radio states are stored
         * together, so a button question also keeps whatever its hidden text field holds.
         */
        private void save(){
            if(question != null){
                question.setAnswer(answer.getValueAsString());
                question.setYes(rbYes.getSelection());
                question.setNo(rbNo.getSelection());
            }
        }
    }

    /**
     * First page, where the checklist comes from a general subject, the checklist of a service or
     * the checklist of a classification, chosen by radio button. Each change of selection or value
     * runs checkCompletion, which passes the checklist it finds to setCurrentChecklist and marks
     * the page complete only when that checklist has questions.
     */
    final class SelectChecklistPage extends AppWizard.AppWizardPage {
        public static final String PAGENAME = "selectChecklist";
        
        private Button rbGeneralSubject;
        private Button rbService;
        private Button rbClassification;
        
        private AppComboBoxField cbGeneralSubject;
        private AppLookupField lService;
        private AppTreeField tClassification;
        
        protected SelectChecklistPage(){
            super(PAGENAME);
            setTitle(281483958944477L, new String[] {});
            setMessage(281483958944481L, new String[] {});
        }
        @Override
        protected final void createPageControls(Composite parent) {
            // Setup controls
            rbGeneralSubject = new Button(parent,SWT.RADIO);
                cbGeneralSubject = new AppComboBoxField(AppUIManager.getSession(),parent, SWT.NONE);
                cbGeneralSubject.setLabelText(244514824l);
                cbGeneralSubject.setRequired(true);
                cbGeneralSubject.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(281483905008349L)));
                cbGeneralSubject.select(0);
            rbService = new Button(parent,SWT.RADIO);
                lService = new AppLookupField(AppUIManager.getSession(),parent,SWT.NONE);
                lService.setLabelText(281478419251300L);
                lService.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(281478419251378L)));
                // The service lookup gets a where clause on the same attribute that getChecklist
                // reads for services, with a null value and the negator set.
                AppWhere where = new AppWhere();
                AppCriterium criterium = new AppCriterium(281483915559200L,null);
                criterium.setNegator(true);
                where.putValue(1,criterium);
                lService.setWhere(where);
            rbClassification = new Button(parent,SWT.RADIO);
                tClassification = new AppTreeField(AppUIManager.getSession(),parent,SWT.NONE);
                AppEntityInfo e = AppObjectModel.getEntityInfo(new AppOID(1103560728));
                tClassification.setLabelText(553451524);
                tClassification.setEntityInfo(e);
                
            // Register listeners
            rbGeneralSubject.addSelectionListener(new SelectionAdapter(){
                @Override
                public void widgetSelected(SelectionEvent e) {
                    checkedChanged();
                }
            });
            rbService.addSelectionListener(new SelectionAdapter(){
                @Override
                public void widgetSelected(SelectionEvent e) {
                    checkedChanged();
                }
            });
            rbClassification.addSelectionListener(new SelectionAdapter(){
                @Override
                public void widgetSelected(SelectionEvent e) {
                    checkedChanged();
                }
            });
            // A value change in any of the three fields repeats the checklist lookup, while radio
            // changes go through checkedChanged first.
            cbGeneralSubject.addChangeListener(new ChangeListener(){
                public void valueChanged(ChangeEvent e){
                    checkCompletion();
                }
            });
            lService.addChangeListener(new ChangeListener(){
                public void valueChanged(ChangeEvent e){
                    checkCompletion();
                }
            });
            tClassification.addChangeListener(new ChangeListener(){
                public void valueChanged(ChangeEvent e){
                    checkCompletion();
                }
            });
            
            // Create layout
            parent.setLayout(new FormLayout());
            FormData fd;
            fd = new FormData();
            fd.left = new FormAttachment(0,0);
            fd.top = new FormAttachment(0,20);
            rbGeneralSubject.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(rbGeneralSubject,10);
            fd.top = new FormAttachment(0,20);
            fd.right = new FormAttachment(100,0);
            cbGeneralSubject.setLayoutData(fd);
                
            fd = new FormData();
            fd.left = new FormAttachment(0,0);
            fd.top = new FormAttachment(cbGeneralSubject,20);
            rbService.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(rbService,10);
            fd.top = new FormAttachment(cbGeneralSubject,20);
            fd.right = new FormAttachment(100,0);
            lService.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0,0);
            fd.top = new FormAttachment(lService,20);
            rbClassification.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(rbClassification,10);
            fd.top = new FormAttachment(lService,20);
            fd.right = new FormAttachment(100,0);
            tClassification.setLayoutData(fd);
        }
        /**
         * Only the field next to the selected radio button is enabled. The validated flag is
         * cleared and completion is checked again for the new source.
         */
        private void checkedChanged(){
            // Disable controls that are currently not selected
            cbGeneralSubject.setEnabled(rbGeneralSubject.getSelection());
            lService.setEnabled(rbService.getSelection());
            tClassification.setEnabled(rbClassification.getSelection());
            tClassification.setEnabled(rbClassification.getSelection());
            setValidated(false);
            checkCompletion();
        }
        /**
         * Preselects a checklist source from the wizard's entity.
         */
        @Override
        public void initialize(){
            super.initialize();
            setEntity(UIChecklistWizard.this.entity);
        }
        /**
         * Preselects from the entity's referenced service and classification. A service with a
         * checklist wins, then a classification with one, and otherwise the general subject is
         * selected. The classification value is filled in whenever it has a checklist, even when
         * the service wins, and for a null entity no radio button is set here.
         */
        public void setEntity(final IAppEntity entity){
            if (entity != null) {
                AppOID service = getChecklist(entity.getSubOID(281478535249927L), 281478419251378L, 281483915559200L);
                AppOID classification = getChecklist(entity.getSubOID(1104216100), 1103560728, 281483915559202L);
                if(classification != null){
                    tClassification.setValue(entity.getSubOID(1104216100));
                }
                if(service != null){
                    lService.setValue(entity.getSubOID(281478535249927L));
                    rbService.setSelection(true);
                } else if(classification != null) {
                    rbClassification.setSelection(true);
                } else {
                    rbGeneralSubject.setSelection(true);
                }
            }
            // Also runs for a null entity, so field enablement and completion always match the
            // radio buttons.
            checkedChanged();
        }
        /**
         * The page is complete only when the selected source yields a checklist with at least one
         * question. When no checklist is found, setCurrentChecklist is not called and the
         * previously loaded questions stay in place.
         */
        private void checkCompletion(){
            boolean complete = true;
            // Find selected checklist
            AppOID selectedChecklist = null;
            if(rbGeneralSubject.getSelection()){
                selectedChecklist = cbGeneralSubject.getValueAsOID();
            } else if(rbService.getSelection()){
                selectedChecklist = getChecklist(lService.getValueAsOID(), 281478419251378L, 281483915559200L);
            } else if(rbClassification.getSelection()){
                selectedChecklist = getChecklist(tClassification.getValueAsOID(), 1103560728L, 281483915559202L);
            }
            // Allow wizard to use this checklist if it exists and contain question pages
            if(selectedChecklist != null){
                // Reloads questions and pages only when this differs from the current checklist,
                // and otherwise just resets validation.
                UIChecklistWizard.this.setCurrentChecklist(selectedChecklist);
                if(UIChecklistWizard.this.questions.length == 0){
                    complete = false;
                }
            } else {
                complete = false;
            }
            // Allow wizard to be finished?
            super.setPageComplete(complete);
        }
        
        /**
         * Retrieves the checklist instance id associated with the given field
         * @param instanceOID oid of the referenced instance
         * @param homeID entity home the instance is opened from
         * @param attrID attribute holding the checklist
         * @return the checklist oid, or null if there is none
         */
        private AppOID getChecklist(AppOID instanceOID, long homeID,
                long attrID) {
            // Opens the referenced instance with only the checklist attribute selected and returns
            // that attribute's reference. A null instance, or an open that returns null, gives
            // null, which callers treat as no checklist.
            if (instanceOID != null) {
                IAppEntity ent = AppUIManager.getSession().getEntityHome(homeID).open(instanceOID,
                        new AppAttributeSelection(attrID));
                if (ent != null) {
                    return ent.getSubOID(attrID);
                }
            }
            return null;
        }
    }
}
