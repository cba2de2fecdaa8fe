({
	csc: { title: 'Greeting', type: 'page', usage: 'greets the visitor named by the name parameter' },
	flow: function (frame, circuit, plug, ctx) {
		circuit.contentType('text/plain');
		circuit.content().writeBytes(('Hello, ' + frame.parameter('name') + '!').getBytes('utf-8'));
	}
})
