package measurement

// The request types of DeepLinkService's registration calls; those calls never read them.
class WebSource
class AppSource
class WebTrigger
class DeletionRequest
